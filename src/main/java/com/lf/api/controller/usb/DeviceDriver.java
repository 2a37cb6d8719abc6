/*
 * Runs the read side of a console connection on its own thread, while a nested Sender thread
 * performs the writes queued by sendCommand. run starts the Sender, asks the device for its
 * maximum packet size, then reads ProtocolCommand objects from the shared DeviceReaderWriter and
 * posts each to the caller's Handler as MESSAGE_DATA. When reading ends or FORCE_DISCONNECT is
 * set, it stops the Sender, posts MESSAGE_DISCONNECTED and then a message with what 4, and closes
 * the streams.
 */
package com.lf.api.controller.usb;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lf.api.exceptions.InvalidStartByteException;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

public class DeviceDriver extends Thread {

	private DeviceReaderWriter mDeviceConns;
	private Handler mCallback;
	private Sender mSender;

	private boolean initComplete = false;

	/**
	 * Because it is static, every DeviceDriver instance shares it; each constructor clears it, and
	 * the read loop checks it before every read attempt.
	 */
	public static volatile boolean FORCE_DISCONNECT = false;

	private static final int RETRIES = 4;

	public static final int MESSAGE_DATA = 0;
	public static final int MESSAGE_DISCONNECTED = 1;

	public static final String TAG = "DeviceDriver";
	boolean isBluetooth = false;

	public DeviceDriver(DeviceReaderWriter deviceInterface, Handler commandHandler, boolean isBLue) {
		FORCE_DISCONNECT = false;

		mDeviceConns = deviceInterface;
		mCallback = commandHandler;
		isBluetooth = isBLue;
		mSender = new Sender(mDeviceConns);
	}

	@Override
	public void run() {
		ProtocolCommand data;
		// The Sender starts first, so sendCommand callers, who block until its Handler exists, are
		// released even while the packet size is still being negotiated.
		mSender.start();

		try {
			// An IOException here is dropped, so the reader keeps its default packet size and the
			// read loop still runs.
			determinePacketSize();
		} catch (IOException e) {
		}

		boolean moreData = true;

		LogWriter.getInstance(null).addToLog("Sender started.");

		boolean breakbreak = false;

		while (moreData && !FORCE_DISCONNECT) {
			data = null;
			int retries = RETRIES;

			// Each null read costs one retry, so four nulls in a row end the connection.
			// InvalidStartByteException adds one before the decrement below, so bad frames cost
			// nothing. EOF sets retries to 0 and skips the decrement, which ends both loops.
			while (data == null && retries > 0) {
				if (FORCE_DISCONNECT){
					LogWriter.getInstance(null).addToLog("force disconeDevicedriver.");
					break;
				}
				try {
					data = mDeviceConns.readNextCommand(isBluetooth);
				} catch (EOFException e) {
					LogWriter.getInstance(null).addToLog("EOF." + e.toString());
					retries = 0;
					data = null;
					continue;
				} catch (InvalidStartByteException e) {
					retries++;
				} catch (IOException e) {
					e.printStackTrace();
					// IOException and NullPointerException end the reader at once: breakbreak
					// makes the outer loop quit without forwarding anything.
					breakbreak = true;
					break;
				} catch (NullPointerException e) {
					breakbreak = true;
					break;
				}
				retries--;
			}

			if (retries == 0 && data == null)
				moreData = false;
			if (breakbreak)
				break;

			if (data != null) {
				Message msg = mCallback.obtainMessage();
				msg.what = MESSAGE_DATA;
				msg.obj = data;
				msg.sendToTarget();
			}
		}

		// The Sender's looper is stopped first, then the owner is told of the disconnect, and the
		// streams are closed last with any failure ignored.
		Message msg = mSender.getHandler().obtainMessage();
		msg.what = Sender.STOP;
		msg.sendToTarget();

		msg = mCallback.obtainMessage();
		msg.what = MESSAGE_DISCONNECTED;
		msg.sendToTarget();

		msg = mCallback.obtainMessage();
		msg.what = 4;
		msg.sendToTarget();

		try {
			mDeviceConns.closeStreams();
		} catch (Exception e) {

		}

		LogWriter.getInstance(null).addToLog("Reader loop finished.");
	}

	/**
	 * Sends GET_MAX_PACKET_SIZE directly, not through the Sender, then reads up to 3 replies over
	 * Bluetooth or 10 otherwise until one is RETURN_MAX_PACKET_SIZE; an IOException from a read
	 * propagates to run.
	 */
	private void determinePacketSize() throws IOException {
		ProtocolCommand getPacketSize = new ProtocolCommand(ProtocolCommand.GET_MAX_PACKET_SIZE, new int[0]);

		try {
			mDeviceConns.writeCommand(getPacketSize);
		} catch (IOException e) {

		}

		ProtocolCommand maxPacketSize = null;
		for (int count = 0; count < (isBluetooth ? 3 : 10); count++) {
			if (initComplete)
				break;

			try {
				try {
					maxPacketSize = mDeviceConns
							.readNextCommand(isBluetooth);
				} catch (IOException e) {
					throw e;
				}
			} catch (InvalidStartByteException e) {
				e.printStackTrace();
			}

			if (maxPacketSize != null) {
				if (maxPacketSize.mProtocolId == ProtocolCommand.RETURN_MAX_PACKET_SIZE) {
					initComplete = true;
					// The first two payload values form a big-endian short, so {0x04, 0x00} gives
					// 1024. getShort is signed, so sizes above 32767 come out negative and
					// setMaxPacketSize ignores them.
					ByteBuffer composer = ByteBuffer.allocate(2);
					composer.put((byte) maxPacketSize.mProtocolMessage[0]);
					composer.put((byte) maxPacketSize.mProtocolMessage[1]);
					mDeviceConns.setMaxPacketSize(composer.getShort(0));
					
					LogWriter.getInstance(null).addToLog("Set max packet size to: " + composer.getShort(0));
					
					return;
				} else {
					LogWriter.getInstance(null).addToLog("Command response incorrect.");
				}
			}
		}
	}

	/**
	 * May block until the Sender's Handler is ready; any exception while posting is swallowed and
	 * the caller isn't told.
	 */
	public void sendCommand(ProtocolCommand command) {
		try {
			LogWriter.getInstance(null).addToLog("Received request to issue command.");
			Message msg = mSender.getHandler().obtainMessage();
			msg.what = Sender.ISSUE_COMMAND;
			msg.obj = command;
			msg.sendToTarget();
		} catch (Exception e) {
		}
	}

	/**
	 * Looper thread that writes queued commands one at a time, in posting order; the latch lets
	 * getHandler wait for the Handler that is built inside run.
	 */
	private static class Sender extends Thread {

		private DeviceReaderWriter	mToDevice;

		public static final int		ISSUE_COMMAND	= 0;
		public static final int		STOP			= 1;

		private Handler				myHandler;
		private final CountDownLatch	handlerReady	= new CountDownLatch(1);
		public int maxPacketSize = -1;

		public Sender(DeviceReaderWriter out) {
			mToDevice = out;
		}

		public void run() {
			Looper.prepare();

			myHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case ISSUE_COMMAND:
						ProtocolCommand command = (ProtocolCommand) msg.obj;
						try {
							mToDevice.writeCommand(command);
						} catch (IOException e) {
							LogWriter.getInstance(null).addToLog("Writing command failed.");
							e.printStackTrace();
						}
						break;
					case STOP:
						try {
							LogWriter.getInstance(null).cleanLog("DeviceDriverSender thread interrupted");

							Sender.this.interrupt();
						} catch (Exception e) {
							/* ok to swallow this */
						}
						Looper.myLooper().quit();
						break;
					}
				}
			};
			handlerReady.countDown();

			Looper.loop();
		}

		public Handler getHandler() {
			try {
				handlerReady.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return myHandler;
		}
	}
}
