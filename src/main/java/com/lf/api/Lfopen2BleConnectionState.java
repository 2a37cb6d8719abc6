/*
 * Callback interface for a BLE link's connect, disconnect and error events.
 */
package com.lf.api;

public interface Lfopen2BleConnectionState {
    public abstract void onConnected();
    public abstract void onDisconnected();
    public abstract void onError(Exception e);

}
