/*
 * Hosts the home screen and ends it on logout, either when the user confirms at the Back prompt or
 * when a "broadcase_logout" broadcast arrives. The receiver registered in onCreate forwards the
 * broadcast as message 1 to logoutHandle. The handler then calls logout on the thread that created
 * it. logout logs out through the HTTP client and finishes the activity, and onDestroy unregisters
 * the receiver.
 */
package com.mivolin.fitmax;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.mivolin.fitmax.util.Util;
import com.mivolin.fitmax.widget.BaseActivity;

public class HomeActivity extends BaseActivity<HomeLoadFragment> {
	
	Handler logoutHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				logout();
			}
		}

	};
	BroadcastReceiver logoutReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			logoutHandle.sendEmptyMessage(1);
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("broadcase_logout");
		registerReceiver(logoutReceiver, intentFilter);
	}

	/**
	 * Back never closes the screen directly; it only asks whether to log out.
	 */
	@Override
	public void onBackPressed() {
		Util.showYesNoDialog(this, getString(R.string.logout_confirm), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logout();
			}
		});
	}

	void logout() {
		httpClient().logout();
		finish();
	}

	@Override
	protected void onDestroy() {
		// Unregistering is wrapped so that a failure there still lets super.onDestroy run.
		try {
			unregisterReceiver(logoutReceiver);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onDestroy();
	}

}
