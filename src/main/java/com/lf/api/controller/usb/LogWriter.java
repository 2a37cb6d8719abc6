/*
 * Lazily created singleton that routes log text through a Handler bound to the looper of whichever
 * thread first calls getInstance. Each message goes to Logcat under the tag lfopenLogs and, if
 * that first call passed an EditText, is also appended to it on that thread. All four logging
 * methods post the text the same way and ignore their extra argument.
 */
package com.lf.api.controller.usb;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.EditText;

public class LogWriter {

	private EditText log;
	private Handler myHandler;
	private static LogWriter instance= null;
	

	private LogWriter(EditText tx){
		super();
		log = tx;
		
		// A Handler built on a thread without a Looper throws; the catch then leaves myHandler
		// null, and every logging call does nothing.
		try{
			myHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Log.e("lfopenLogs", msg.obj+"");
					if (log != null)
						log.append(msg.obj +"\n");
					return;
				}
			};
		}catch(Exception e){

		}
	}

	public void addToLog(String data) {
		if(myHandler != null){
			Message msg = myHandler.obtainMessage();
	        msg.obj = data;
	        msg.sendToTarget();
		}
	}
	public void cleanLog(String data, boolean c) {
		if(myHandler != null){
			Message msg = myHandler.obtainMessage();
	        msg.obj = data;
	        msg.sendToTarget();
		}
	}
	public void cleanLog(String data) {
		if(myHandler != null){
			Message msg = myHandler.obtainMessage();
	        msg.obj = data;
	        msg.sendToTarget();
		}
	}
	public void addToLog(String data, Boolean c) {
		if(myHandler != null){
			Message msg = myHandler.obtainMessage();
	        msg.obj = data;
	        msg.sendToTarget();
		}
	}
	/**
	 * Only the first call's EditText is kept; later arguments are ignored.
	 */
	public static LogWriter getInstance(EditText tx){
		if(instance == null){
			instance = new LogWriter(tx);
		}
		return instance;
	}
	
}
