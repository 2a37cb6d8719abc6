package com.mivolin.fitmax;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class WorkOutActivity extends Activity {
    private static final String TAG = WorkOutActivity.class.getSimpleName();

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
