package com.lf.api.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

public class HttpHelper {
	
	/**
	 * This function will check if the device is connected to internet or not.
	 * To use this function, check that the permission to access the network state is added to the manifest.
	 * 
	 *     <uses-permission android:name="android.permission.ACCESS_NETWORK_STATE"></uses-permission>
	 *
	 * @param context
	 * @return true if connected, false if not or permission missing.
	 */
	public static boolean isOnline(Context context) {
		try{
			// With no active network, getActiveNetworkInfo returns null. The resulting
			// NullPointerException, or a SecurityException from a missing permission, ends in
			// false.
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			Log.d("netorkwoksate.valueeeeee",""+cm.getActiveNetworkInfo().isConnected());
			return cm.getActiveNetworkInfo().isConnected(); 
		}catch (Exception e) {
			Log.e("InternetConnectivityCheck", "check if network workoutState is in the Maninfest");
		}
		return false;
	}

}
