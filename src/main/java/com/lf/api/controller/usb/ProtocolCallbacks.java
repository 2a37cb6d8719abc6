/*
 * Declares one callback for each kind of console response, each given the payload as a byte array.
 */
package com.lf.api.controller.usb;

public interface ProtocolCallbacks {

	public void onGetConsoleVersion(byte[] data);

	public void onGetVersion(byte[] data);

	public void onGetNumberOfPresets(byte[] data);

	public void onGetPresetList(byte[] data);

	public void onGetPresetData(byte[] data);

	public void onGetPlayList(byte[] data);

	public void onSendResultsFileName(byte[] data);

	public void onSendResultsFileData(byte[] data);

	public void onGetMaxPacketSize(byte[] data);

	public void onSendStreamData(byte[] data);

}
