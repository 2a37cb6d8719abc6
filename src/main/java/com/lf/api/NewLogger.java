/*
 * Forwards log text to the main thread, where a Handler writes each message with Log.e under one
 * fixed tag, in the order posted. CreateInstance must run on the main thread before getInstance is
 * used; until then, getInstance returns null.
 */
package com.lf.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class NewLogger {
    private static NewLogger  instance;
    public static void CreateInstance(){
        instance =new NewLogger();
    }
    public static NewLogger getInstance(){
        return  instance;
    }

   private Handler thisHandler;
   private NewLogger(){
       if(Looper.myLooper()!=Looper.getMainLooper()){
           throw  new RuntimeException("Not In Main thread");
       }
        thisHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.e("LfconnectLfopen",msg.obj+"");
            }
        };
   }
    /**
     * Callable from any thread; the actual write happens later on the main thread.
     */
    public void log(String logString){
        Message m = thisHandler.obtainMessage(0,logString);
        m.sendToTarget();
    }

}
