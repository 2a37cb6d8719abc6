package com.mivolin.fitmax;

import android.os.Bundle;

import com.mivolin.fitmax.model.Image;
import com.mivolin.fitmax.model.Location;
import com.mivolin.fitmax.model.Tracking;
import com.mivolin.fitmax.util.Constants;
import com.mivolin.fitmax.widget.BaseActivity;
import com.mivolin.gps.RouteTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks a GPS workout of the activity given in the "act" extra.
 */
public class WorkoutTrackActivity extends BaseActivity<WorkoutTrackFragment> {
    private static final String TAG = WorkoutTrackActivity.class.getSimpleName();

    private final Tracking tracking = new Tracking();
    private final List<Location> locations = new ArrayList<>();
    private final List<Image> images = new ArrayList<>();
    private RouteTracker routeTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String act = getIntent().getStringExtra("act");
        tracking.realmSet$act(act == null ? Constants.ACTIVITIES[0] : act);
        tracking.realmSet$start(System.currentTimeMillis() / 1000);
        routeTracker = new RouteTracker(this);
        super.onCreate(savedInstanceState);
    }

    public Tracking getTracking() {
        return tracking;
    }

    public List<Location> getLocations() {
        return locations;
    }

    public List<Image> getImages() {
        return images;
    }

    public RouteTracker getRouteTracker() {
        return routeTracker;
    }
}
