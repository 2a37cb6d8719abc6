/*
 * Hosts the profile screen and, while the activity exists, forwards each "broadcast_fav_update"
 * broadcast to the profile fragment's handler. The intent's "fav" extra is the message code, or 0
 * when the extra is absent. The receiver is registered in onCreate and unregistered in onDestroy,
 * so the two calls must stay paired.
 */
package com.mivolin.fitmax;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.mivolin.fitmax.widget.BaseActivity;

public class ProfileActivity extends BaseActivity<ProfileFragment> {
    private static final String TAG = ProfileActivity.class.getSimpleName();

    /** A feed (fav 1) or trainer (fav 2) favourite changed elsewhere: the profile's favourite list reloads. */
    BroadcastReceiver favUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The instanceof test is also false while rootFragment is still null, so no message is
            // sent then.
            if (rootFragment instanceof ProfileFragment) {
                rootFragment.handler.sendEmptyMessage(intent.getIntExtra("fav", 0));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(favUpdateReceiver, new IntentFilter("broadcast_fav_update"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(favUpdateReceiver);
        super.onDestroy();
    }
}
