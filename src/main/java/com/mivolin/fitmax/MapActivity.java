package com.mivolin.fitmax;

import android.app.Activity;

public class MapActivity extends Activity {
    private static final String TAG = MapActivity.class.getSimpleName();
}
