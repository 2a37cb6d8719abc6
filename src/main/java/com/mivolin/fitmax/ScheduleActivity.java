/*
 * Hosts the schedule screen and gives other screens a Handler for asking it to reload; the message
 * code decides which parts of the root fragment load their data again.
 */
package com.mivolin.fitmax;

import android.os.Handler;
import android.os.Message;

import com.mivolin.fitmax.widget.BaseActivity;

public class ScheduleActivity extends BaseActivity<ScheduleFragment> {
    private static final String TAG = ScheduleActivity.class.getSimpleName();

    /** 1: a PT session changed, 2: a client changed, 3: refresh the classes and bookings. */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The appointment and client sub-fragments are checked for null because they
                    // may not exist yet, while reloadGCData on the root fragment runs for both
                    // codes 1 and 3.
                    if (rootFragment.myappointmentFragment != null) {
                        rootFragment.myappointmentFragment.reloadData();
                    }
                    rootFragment.reloadGCData();
                    break;
                case 2:
                    if (rootFragment.clientFragment != null) {
                        rootFragment.clientFragment.reloadData();
                    }
                    break;
                case 3:
                    rootFragment.reloadGCData();
                    break;
                default:
                    break;
            }
        }
    };
}
