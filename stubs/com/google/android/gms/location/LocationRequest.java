/* Stand-in for play-services-location's LocationRequest: how often fixes are wanted. */
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        // Ignored, like setPriority; only the interval is kept.
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
