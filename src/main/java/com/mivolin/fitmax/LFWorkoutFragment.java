/*
 * Shows the live figures of the workout held by the hosting LFConnectActivity, lets the user
 * attach photos to it and controls the shared MusicPlayer singleton. The Tracking and its image
 * list live on the host activity and are read through getWorkout and getImages, so they outlast
 * this fragment; outside that host both return null. The package-visible handler takes UPDATE_DATA
 * to redraw the figures and SAVE_WORKOUT to move on to the save screen. Player callbacks become
 * musicHandle messages that swap the play button image.
 */
package com.mivolin.fitmax;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;
import com.mivolin.fitmax.model.Image;
import com.mivolin.fitmax.model.Tracking;
import com.mivolin.fitmax.util.MusicPlayer;
import com.mivolin.fitmax.util.Util;
import com.mivolin.fitmax.widget.AutoFind;
import com.mivolin.fitmax.widget.BaseFragment;
import com.jph.takephoto.model.TImage;

import java.io.File;
import java.util.List;

public class LFWorkoutFragment extends BaseFragment
    implements MusicPlayer.MusicPlayerListener
{
    private static final String TAG = LFWorkoutFragment.class.getSimpleName();

    public static final int UPDATE_DATA = 300;
    public static final int SAVE_WORKOUT = 301;

    @AutoFind
    TextView tvDuration;
    @AutoFind
    TextView tvDistance;
    @AutoFind
    TextView tvPace;
    @AutoFind
    TextView tvSpeed;
    @AutoFind
    TextView tvCalorie;
    @AutoFind
    Button butCamera;
    @AutoFind
    Button butMusic;
    @AutoFind
    Button butPlayMusic;
    @AutoFind
    Button butForward;
    @AutoFind
    Button butBackward;


    /**
     * Handling UPDATE_DATA and SAVE_WORKOUT through this handler runs the redraw or navigation on
     * the handler's own thread, whichever thread sent the message.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_DATA:
                    LFWorkoutFragment.this.updateData();
                    break;
                case SAVE_WORKOUT:
                    LFWorkoutFragment.this.saveWorkout();
                    break;
            }
        }
    };

    /**
     * These are the message codes for musicHandle, which acts on play and pause only.
     */
    static final int music_on_play = 1;
    static final int music_on_pause = 2;
    static final int music_on_forward = 3;
    static final int music_on_backward = 4;

    Handler musicHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case music_on_play: {
                    int id = R.drawable.but_music_pause;
                    // When httpClient().isCorp() is true, the _common drawable variant is used
                    // instead; either way the button shows the pause image while music plays.
                    if(httpClient().isCorp()) {
                        id = R.drawable.but_music_pause_common;
                    }
                    butPlayMusic.setBackgroundResource(id);
                }break;
                case music_on_pause: {
                    // Pause and stop both land here and put the play image back on the button,
                    // again with the _common variant when isCorp() is true.
                    int id = R.drawable.but_music_play;
                    if(httpClient().isCorp()) {
                        id = R.drawable.but_music_play_common;
                    }
                    butPlayMusic.setBackgroundResource(id);
                }break;
            }
        }
    };

    @Override
    protected int rootViewId() {
        return R.layout.fragment_lf_workout;
    }

    @Override
    public void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initViews(inflater, container, savedInstanceState);
        butCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file name joins the workout start value and the current image count. For
                // example, start 1500 with two images gives 1500-2.jpg in the gallery directory,
                // so photos of one workout get distinct names while the list only grows.
                if(getWorkout() != null) {
                    String name = getWorkout().realmGet$start() + "-" + getImages().size() + ".jpg";
                    File file = new File(Util.getGalleryDirectory(getContext()), name);
                    showTakePhotoMenu(file);
                }
            }
        });

        butMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectMusicFragment fragment = new SelectMusicFragment();
                fragment.setMusicListUpdatedListener(new SelectMusicFragment.MusicListUpdatedListener() {
                    @Override
                    public void listUpdated() {

                    }
                });
                goNextFragment(fragment);
            }
        });

        butPlayMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicPlayer.getInstance().play();
            }
        });

        butForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicPlayer.getInstance().forward();
            }
        });

        butBackward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicPlayer.getInstance().backward();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Fills the figures at once, before any UPDATE_DATA arrives, so a fresh view shows either
        // current values or zeros.
        updateData();

        // Makes this fragment the player's listener; onDestroy clears it again only if it is still
        // this fragment.
        MusicPlayer.getInstance().setMusicPlayerListener(this);

        return rootView;
    }

    /**
     * Without a workout, every field shows a zero placeholder in the same format as the live
     * values.
     */
    private void updateData() {
        Tracking tracking = getWorkout();
        if(tracking != null) {
            tvDuration.setText(tracking.getDurationDesc());
            tvDistance.setText(tracking.getDistanceKmDesc());
            tvCalorie.setText(Integer.toString(tracking.realmGet$calorie()));
            // Stored speed is multiplied by 3.6 and shown with two decimals, so 2.5 becomes 9.00.
            // Pace is shown with one decimal.
            tvSpeed.setText(String.format("%.2f", tracking.realmGet$speed() * 3.6));
            tvPace.setText(String.format("%.1f", tracking.pace));
        } else {
            tvDuration.setText("00:00:00");
            tvDistance.setText("0.00");
            tvCalorie.setText("0");
            tvSpeed.setText("0.00");
            tvPace.setText("0.0");
        }
    }

    private void saveWorkout() {
        SaveLFWorkoutFragment fragment = new SaveLFWorkoutFragment();
        goNextFragment(fragment);
    }

    /**
     * Returns the host activity's workout only when the host is LFConnectActivity, else null. The
     * camera click, updateData and takePhotoSuccess all check for null before using it.
     */
    private Tracking getWorkout() {
        if(getBaseActivity() instanceof LFConnectActivity) {
            return ((LFConnectActivity)getBaseActivity()).workout;
        }
        return null;
    }

    /**
     * Returns the host's list field itself, so takePhotoSuccess adds images straight into the
     * activity's state. Returns null outside LFConnectActivity.
     */
    List<Image> getImages() {
        if(getBaseActivity() instanceof  LFConnectActivity) {
            return ((LFConnectActivity)getBaseActivity()).images;
        }
        return null;
    }

    // ---------------------------------------------------------- take photo
    @Override
    protected void takePhotoSuccess(TImage tImage) {
        super.takePhotoSuccess(tImage);
        Log.d(TAG, "takePhotoSuccess: " + tImage.getCompressPath());
        Log.d(TAG, "takePhotoSuccess getWorkout: " + getWorkout());
        if(getWorkout() != null) {
            // Each image is tied to the workout by its start value; thumb takes the compressed
            // path and photo the original. ordering is the list size before adding, so images are
            // numbered 0, 1, 2 in capture order.
            Image image = new Image();
            image.realmSet$tid(getWorkout().realmGet$start());
            image.realmSet$thumb(tImage.getCompressPath());
            image.realmSet$photo(tImage.getOriginalPath());
            image.realmSet$ordering(getImages().size());
            getImages().add(image);

            // Once the photo is added, the gallery opens on the same list so the new image appears
            // at once.
            WorkoutGalleryFragment fragment = new WorkoutGalleryFragment();
            fragment.setImages(getImages());
            goNextFragment(fragment);
        }
    }

    @Override
    protected void showTakePhotoMenu(final File saveFile) {
        BottomSheet bottomSheet = new BottomSheet.Builder(getActivity(), R.style.BottomSheet_styleDefault)
            .sheet(R.menu.menu_workout_tracking_takephoto)
            .listener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Menu item ids pick the action, and every branch uses the
                                // saveFile built by the camera click. The sheet is dismissed after
                                // any choice, including ids that match no case.
                                switch (which) {
                                    case R.id.selectPhoto:
                                        selectPhoto(saveFile);
                                        break;
                                    case R.id.takePhoto:
                                        takePhoto(saveFile);
                                        break;
                                    case R.id.viewPhotos:
                                        WorkoutGalleryFragment fragment = new WorkoutGalleryFragment();
                                        fragment.setImages(getImages());
                                        goNextFragment(fragment);
                                        break;
                                }
                                dialog.dismiss();
                            }
            }).build();
        bottomSheet.show();
    }

    @Override
    public void onPlay(MusicPlayer player) {
        // Player callbacks only post messages, leaving the button update to musicHandle's thread.
        musicHandle.sendEmptyMessage(music_on_play);
    }

    @Override
    public void onPause(MusicPlayer player) {
        musicHandle.sendEmptyMessage(music_on_pause);
    }

    @Override
    public void onStop(MusicPlayer player) {
        // A stop is shown like a pause: the button returns to the play image.
        musicHandle.sendEmptyMessage(music_on_pause);
    }

    @Override
    public void onForward(MusicPlayer player) {

    }

    @Override
    public void onBackward(MusicPlayer player) {

    }

    @Override
    public void onDestroy() {
        // Playback stops when this fragment is destroyed. The listener is cleared only if it is
        // still this fragment, so a listener registered later by another screen is kept.
        MusicPlayer.getInstance().stop();
        if (MusicPlayer.getInstance().getMusicPlayerListener() == this) MusicPlayer.getInstance().setMusicPlayerListener(null);
        super.onDestroy();
    }
}
