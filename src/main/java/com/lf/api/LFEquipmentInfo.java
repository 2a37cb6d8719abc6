/*
 * Plain holder for equipment's Bluetooth name and MAC, its device type, and its enabled and online
 * flags.
 */
package com.lf.api;

class LFEquipmentInfo {

    public String bluetoothName;
    public String bluetoothMac;
    public int deviceType;
    public boolean bluetoothEnabled;
    public boolean isOnline;
}
