/*
 * Runs a looper thread whose Handler acts on the message's what code: TYPE_PROCESS carries a
 * ProtocolCommand in msg.obj, and TYPE_QUIT logs, interrupts this thread and quits its looper,
 * which ends run.
 */
package com.lf.api.controller.usb;

import android.content.ContentResolver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class DataRecorder extends Thread {

	public final static int TYPE_PROCESS = 0;
	public final static int TYPE_QUIT = 1;

	private Handler callback;
	private ContentResolver resolver;

	public DataRecorder(ContentResolver cr) {
		resolver = cr;
	}

	public void run() {
		Looper.prepare();

		callback = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case TYPE_PROCESS:
					ProtocolCommand data = (ProtocolCommand) msg.obj;
					break;
				case TYPE_QUIT:
					LogWriter.getInstance(null).cleanLog(" data Recorder interrupted");

					DataRecorder.this.interrupt();
					Looper.myLooper().quit();
					break;
				}
			}
		};

		Looper.loop();
	}

	/**
	 * Returns null until run has created the Handler on the new thread, since nothing here waits
	 * for it.
	 */
	public Handler getHandler() {
		return callback;
	}
}
