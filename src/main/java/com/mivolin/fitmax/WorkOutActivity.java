package com.mivolin.fitmax;

import android.os.Handler;
import android.os.Message;

import com.mivolin.fitmax.widget.BaseActivity;

/**
 * The Workout tab: the member's saved workouts and the ways to start one.
 */
public class WorkOutActivity extends BaseActivity<WorkoutFragment> {
    private static final String TAG = WorkOutActivity.class.getSimpleName();

    /** Message 1: a saved workout was changed or deleted, so the list is loaded again. */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && rootFragment != null) {
                rootFragment.reloadData();
            }
        }
    };
}
