/*
 * A bound service whose binder hands callers the service instance itself. When the system destroys
 * the service, the shared MusicPlayer is stopped.
 */
package com.mivolin.fitmax;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.mivolin.fitmax.util.MusicPlayer;

/**
 * Keeps the app running while MusicPlayer plays the selected songs.
 */
public class MusicService extends Service {
    private static final String TAG = MusicService.class.getSimpleName();

    /**
     * One binder is created per service and returned for every bind.
     */
    private final MyBinder binder = new MyBinder();

    public class MyBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Playback stops before the service goes, so music does not outlive it.
        MusicPlayer.getInstance().stop();
        super.onDestroy();
    }
}
