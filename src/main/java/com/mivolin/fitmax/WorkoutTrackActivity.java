/*
 * Owns the live state of one GPS workout: the Tracking, the route points, the photos and the
 * RouteTracker. Its fragments reach this state through the getters, so one that reads getTracking
 * later sees every update. The activity listens to its own RouteTracker, copying the running
 * totals into the Tracking on each update and signalling the root fragment.
 */
package com.mivolin.fitmax;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.mivolin.fitmax.model.Image;
import com.mivolin.fitmax.model.Location;
import com.mivolin.fitmax.model.Tracking;
import com.mivolin.fitmax.util.Constants;
import com.mivolin.fitmax.widget.BaseActivity;
import com.mivolin.gps.RouteTracker;
import com.mivolin.gps.RouteTrackerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks a GPS workout of the activity given in the "act" extra: every second the route tracker's
 * duration, distance and average speed go into the tracking, and the screen shows them.
 */
public class WorkoutTrackActivity extends BaseActivity<WorkoutTrackFragment> implements RouteTrackerListener {
    private static final String TAG = WorkoutTrackActivity.class.getSimpleName();

    private final Tracking tracking = new Tracking();
    private final List<Location> locations = new ArrayList<>();
    private final List<Image> images = new ArrayList<>();
    private RouteTracker routeTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The activity type and start time are set before super.onCreate, so they are in place
        // before the base activity's own setup runs. A missing "act" extra falls back to the first
        // entry of Constants.ACTIVITIES.
        String act = getIntent().getStringExtra("act");
        tracking.realmSet$act(act == null ? Constants.ACTIVITIES[0] : act);
        tracking.realmSet$start(System.currentTimeMillis() / 1000);
        routeTracker = new RouteTracker(this);
        routeTracker.addListener(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Tracking is stopped before the tracker is destroyed, and both happen before the activity
        // itself is torn down.
        routeTracker.stopTracking();
        routeTracker.onDestroy();
        super.onDestroy();
    }

    @Override
    public void trackingUpdate(@NonNull RouteTracker routeTracker, @Nullable android.location.Location previous) {
        tracking.realmSet$duration(routeTracker.getDuration());
        tracking.realmSet$distance(routeTracker.getDistance());
        tracking.realmSet$speed(routeTracker.getAverageSpeed());
        rootFragment.handle.sendEmptyMessage(1);
    }

    public Tracking getTracking() {
        return tracking;
    }

    /** The route so far: the route tracker's fixes, in order. */
    public List<Location> getLocations() {
        List<android.location.Location> fixes = routeTracker.getLocations();
        // Only fixes added since the last call are converted, starting at the current size. With
        // 10 points kept and 14 fixes, indexes 10 to 13 are appended, each with the workout's
        // start and its own index. A null fix list returns the points as they are.
        for (int i = locations.size(); fixes != null && i < fixes.size(); i++) {
            locations.add(new Location(tracking.realmGet$start(), fixes.get(i).getLatitude(), fixes.get(i).getLongitude(), i));
        }
        return locations;
    }

    public List<Image> getImages() {
        return images;
    }

    public RouteTracker getRouteTracker() {
        return routeTracker;
    }
}
