/*
 * RouteTracker calls this once per counted second, passing itself and its latest fix, which may be
 * null.
 */
package com.mivolin.gps;

import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface RouteTrackerListener {
	void trackingUpdate(@NonNull RouteTracker routeTracker, @Nullable Location previous);
}
