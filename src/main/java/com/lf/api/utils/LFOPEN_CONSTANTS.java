/*
 * Holds two string constants named as filter keys for console disconnection and Bluetooth
 * connection.
 */
package com.lf.api.utils;

public class LFOPEN_CONSTANTS {
	public static final String FILTER_KEY_CONSOLE_DISCONNECTED 		= "com.lf.api.FILTER_KEY_CONSOLE_DISCONNECTED";
	public static final String FILTER_KEY_CONSOLE_BLUETOOTH_CONNECTED 	= "com.lf.api.FILTER_KEY_CONSOLE_BLUETOOTH_CONNECTED";

}
