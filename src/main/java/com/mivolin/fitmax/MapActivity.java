package com.mivolin.fitmax;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;
import com.mivolin.fitmax.widget.RouteView;

import java.util.List;

/**
 * Shows the route of the workout being tracked, from the "points" extra (LatLng), as a line.
 */
public class MapActivity extends Activity {
    private static final String TAG = MapActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        Bundle extras = getIntent().getExtras();
        List<LatLng> points = extras == null ? null : extras.<LatLng>getParcelableArrayList("points");
        ((RouteView) findViewById(R.id.routeView)).setPoints(points);
    }
}
