/*
 * Callbacks that mark an LE scan's start, each equipment found, and its end.
 */
package com.lf.api;

import android.bluetooth.BluetoothDevice;

public interface LifefitnessLEScanResult {
    void onScanStart();
    void onLifeFitnessEquipmentFound(BluetoothDevice device, int signalStrength, int deviceType);
    void onScanEnd();

}
