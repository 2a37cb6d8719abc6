/*
 * Callbacks for a received ProtocolCommand and for the device disconnecting.
 */
package com.lf.api.models.interfaces;

import com.lf.api.controller.usb.ProtocolCommand;

public interface ServiceListener {
	public void onDataReceived(ProtocolCommand command);
	public void onDeviceDisconnected();
}
