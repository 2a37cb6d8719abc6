/*
 * LFQR.extractLfcode fills securityId, bluetoothClassicMac, bodySerial and isOnline from the query
 * parameters of a scanned code.
 */
package com.lf.api;

import android.bluetooth.BluetoothDevice;

class LFDiscoverLoginInfo extends LFQR {
    public String securityId;
    public String bluetoothClassicMac;
    public String bluetoothLEName;
    public boolean isOnline;
    public byte[] leScanPayload;
    public BluetoothDevice bluetoothDevice;
    public String bodySerial;
}
