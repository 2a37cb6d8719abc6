/*
 * Pairs a discovered Bluetooth device with its raw scan record bytes, storing both exactly as
 * given.
 */
package com.lf.api.models;

import android.bluetooth.BluetoothDevice;

public class LFBLEDevice {
	 public BluetoothDevice device;
	 public byte[] scanRecord;
	 
	 public LFBLEDevice(BluetoothDevice pdevice,byte[] pscanRecord){
		 device=pdevice;
		 scanRecord=pscanRecord;
	 }

}
