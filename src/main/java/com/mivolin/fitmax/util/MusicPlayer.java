/*
 * Plays a list of audio file paths one at a time through one MediaPlayer, owned by a lazily
 * created process-wide instance. index picks the current path, and pause records whether play()
 * should resume a paused track rather than reload it. forward, backward, stop and replacing the
 * list all clear pause. When a track finishes, the completion callback advances to the next path,
 * wrapping to the start, and the optional listener hears each transition.
 */
package com.mivolin.fitmax.util;

import android.media.MediaPlayer;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MusicPlayer {

    public static final String TAG = MusicPlayer.class.getSimpleName();

    /**
     * Label - 当前播放
     * */

    private MediaPlayer mediaPlayer = new MediaPlayer();

    public interface MusicPlayerListener{
        void onPause(MusicPlayer musicPlayer);
        void onStop(MusicPlayer musicPlayer);
        void onPlay(MusicPlayer musicPlayer);
        void onForward(MusicPlayer musicPlayer);
        void onBackward(MusicPlayer musicPlayer);
    }
    private MusicPlayerListener musicPlayerListener;

    static MusicPlayer mInstance;

    public static MusicPlayer getInstance() {
        // Locks on the TAG string so that concurrent first calls create only one instance.
        synchronized (TAG) {
            if (mInstance == null) {
                mInstance = new MusicPlayer();
            }
            return mInstance;
        }
    }

    private MusicPlayer() {

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d(TAG, "onCompletion: ");
                forward();
            }
        });

        selectedMusicList = new ArrayList<>();
    }

    int index;
    boolean pause;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
    /**
     * Label - 当前列表
     * */
    private List<String> selectedMusicList;

    public List<String> getSelectedMusicList() {
        return selectedMusicList;
    }

    public void setSelectedMusicList(List<String> selectedMusicList) {
        this.selectedMusicList = selectedMusicList;
        index = 0;
        stop();
    }

    /**
     * Acts as a play/pause toggle. A fresh load resets the player, sets the path at index and
     * prepares synchronously; a failure is only printed and no onPlay is sent. A resume skips the
     * load, so a setIndex made while paused takes effect only after forward, backward or stop.
     */
    public void play(){
        if(!selectedMusicList.isEmpty()){
            if(mediaPlayer.isPlaying()){
                pause = true;
                mediaPlayer.pause();
                if(musicPlayerListener != null)
                    musicPlayerListener.onPause(this);
            }else{
                try{
                    if(!pause){
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(selectedMusicList.get(index));
                        mediaPlayer.prepare();
                    }
                    pause = false;
                    mediaPlayer.start();
                    if(musicPlayerListener != null)
                        musicPlayerListener.onPlay(this);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    public void forward(){
        // Wraps past the end to 0, so index 2 of 3 goes to 0. Clearing pause makes play() load the
        // new path even when the old track was paused.
        index ++;

        if(index >= selectedMusicList.size()) index = 0;
        pause = false;

        if(musicPlayerListener != null) musicPlayerListener.onForward(this);

        if(mediaPlayer.isPlaying()){
            mediaPlayer.stop();
        }
        play();
    }

    public void backward(){
        index --;

        // On an empty list this leaves index at -1, and play() then does nothing.
        if(index < 0) index = selectedMusicList.size() - 1;
        pause = false;

        if(musicPlayerListener != null) musicPlayerListener.onBackward(this);
        if(mediaPlayer.isPlaying()){
            mediaPlayer.stop();
        }
        play();
    }

    public void stop(){
        pause = false;
        if(mediaPlayer.isPlaying()){
            mediaPlayer.stop();
        }
        if(musicPlayerListener != null) musicPlayerListener.onStop(this);
    }

    public MusicPlayerListener getMusicPlayerListener() {
        return musicPlayerListener;
    }

    public void setMusicPlayerListener(MusicPlayerListener musicPlayerListener) {
        this.musicPlayerListener = musicPlayerListener;
    }
}
