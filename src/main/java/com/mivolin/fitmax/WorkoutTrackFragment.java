/*
 * Drives the live workout screen: starting the route tracker when the view is created, switching
 * between running and paused button sets, and moving on to saving, photos, the map or music
 * selection. Workout state is not held here; the Tracking record, photo list and RouteTracker all
 * come from the hosting WorkoutTrackActivity, so any change made here is seen by the other screens
 * that read it. The `handle` handler refreshes distance, duration, speed and calories and
 * recomputes calories from the member's weight. Music player callbacks are posted to
 * `musicHandle`, which swaps the play button between play and pause icons, matching the corporate
 * theme when `isCorp()` is set.
 */
package com.mivolin.fitmax;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;
import com.mivolin.fitmax.model.Image;
import com.mivolin.fitmax.model.Location;
import com.mivolin.fitmax.model.Tracking;
import com.mivolin.fitmax.util.MusicPlayer;
import com.mivolin.fitmax.util.Util;
import com.mivolin.fitmax.widget.AutoFind;
import com.mivolin.fitmax.widget.BaseFragment;
import com.mivolin.gps.RouteTracker;
import com.jph.takephoto.model.TImage;

import java.io.File;
import java.util.List;

public class WorkoutTrackFragment extends BaseFragment implements MusicPlayer.MusicPlayerListener {

    TextView tvDistance;
    TextView tvDuration;
    TextView tvSpeed;
    TextView tvCalorie;
    Button btnPause;
    Button btnStop;
    Button btnResume;
    @AutoFind Button butMusic;
    @AutoFind Button butPlayMusic;
    @AutoFind Button butForward;
    @AutoFind Button butBackward;
    ImageView btnCamera;
    ImageView btnMap;
    @AutoFind ImageView butPress;
    @AutoFind ImageView ivDistance;
    @AutoFind ImageView ivDuration;
    @AutoFind ImageView ivSpeed;
    @AutoFind ImageView ivCalorie;
    @AutoFind View vButton;
    @AutoFind View vDuration;
    @AutoFind View vDistance;
    @AutoFind View vSpeedCal;
    @AutoFind TextView tvDurationLabel;
    @AutoFind TextView tvDistanceLabel;
    @AutoFind TextView tvSpeedLabel;
    @AutoFind TextView tvCalLabel;


    /**
     * Message codes for `musicHandle`; only play and pause change the button, and forward and
     * backward fall to the default case.
     */
    static final int music_on_play = 1;
    static final int music_on_pause = 2;
    static final int music_on_forward = 3;
    static final int music_on_backward = 4;

    private static final String TAG = WorkoutTrackFragment.class.getSimpleName();

    /**
     * Layout resource inflated by the base fragment for this screen.
     */
    @Override protected int rootViewId() {
        return R.layout.fragment_workout_track;
    }

    @Nullable
    @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        // The base call must run first, since `rootView` and the views read below are used only
        // after it.
        super.onCreateView(inflater, container, savedInstanceState);
        // Calories are shown only for a positive weight; with no weight or zero, `butPress` takes
        // their place and offers to open the profile editor. The same test is repeated on every
        // refresh in `handle`, so a weight entered later takes effect on the next update.
        if (httpClient().getMember().realmGet$weight() != null && httpClient().getMember().realmGet$weight().intValue() > 0) {
            butPress.setVisibility(View.GONE);
            tvCalorie.setVisibility(View.VISIBLE);
        } else {
            butPress.setVisibility(View.VISIBLE);
            tvCalorie.setVisibility(View.GONE);
        }
        // Registers this fragment so the play button can follow the player's state.
        MusicPlayer.getInstance().setMusicPlayerListener(this);
        // Tracking starts as soon as the view exists, with no extra tap from the user.
        trackStart();
        return rootView;
    }

    @Override public void initViews(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        super.initViews(inflater, container, savedInstanceState);
        btnPause = (Button) findViewById(R.id.butPause);
        btnPause.setOnClickListener(pauseOnClick);
        btnStop = (Button) findViewById(R.id.butStop);
        btnStop.setOnClickListener(stopOnClick);
        btnResume = (Button) findViewById(R.id.butResume);
        btnResume.setOnClickListener(resumeOnClick);
        tvDistance = findTextViewById(R.id.tvDistance);
        tvDuration = findTextViewById(R.id.tvDuration);
        tvSpeed = findTextViewById(R.id.tvSpeed);
        tvCalorie = findTextViewById(R.id.tvCal);
        // The screen opens in the running state, so only Pause is visible; Stop and Resume appear
        // once the workout is paused.
        btnStop.setVisibility(View.INVISIBLE);
        btnResume.setVisibility(View.INVISIBLE);

        btnCamera = (ImageView) findViewById(R.id.butCamera);
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Photo names combine the tracking start value with the current photo count, e.g.
                // start 1500000000 with two photos already taken gives "1500000000-2.jpg", so each
                // new photo in a workout gets a distinct name.
                String takePhotoName = getTracking().realmGet$start() + "-" + getImages().size() + ".jpg";
                File file = new File(Util.getGalleryDirectory(getContext()), takePhotoName);
                showTakePhotoMenu(file);
            }
        });

        btnMap = (ImageView) findViewById(R.id.butMap);
        btnMap.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Route points are passed only when a tracker with points exists; otherwise
                // MapActivity receives an empty bundle.
                if (getRouteTracker() != null && getRouteTracker().getPoints() != null) {
                    bundle.putParcelableArrayList("points",
                            getRouteTracker().getPoints());
                }
                intent.setClass(getActivity(), MapActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        butPress.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showYesNoDialog(getString(R.string.no_weight_no_calorie_count),
                        new View.OnClickListener() {
                            @Override public void onClick(View v) {
                                goNextFragment(new ProfileEditFragment());
                            }
                        });
            }
        });
        butMusic.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                SelectMusicFragment selectMusicFragment = new SelectMusicFragment();
                selectMusicFragment.setMusicListUpdatedListener(new SelectMusicFragment.MusicListUpdatedListener() {
                    @Override public void listUpdated() {

                    }
                });
                goNextFragment(selectMusicFragment);
            }
        });
        butPlayMusic.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                MusicPlayer.getInstance().play();
            }
        });
        butForward.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                MusicPlayer.getInstance().forward();
            }
        });
        butBackward.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                MusicPlayer.getInstance().backward();
            }
        });

        // The corporate theme swaps in white panels, dark text and the "_common" drawables.
        // `musicHandle` makes the same check, so the play/pause icon keeps matching the theme
        // after it is toggled.
        if (httpClient().isCorp()) {
            rootView.setBackgroundColor(getResources().getColor(R.color.h3c3c3c));
            vDistance.setBackgroundColor(getResources().getColor(R.color.white));
            vDuration.setBackgroundColor(getResources().getColor(R.color.white));
            vSpeedCal.setBackgroundColor(getResources().getColor(R.color.white));
            vButton.setBackgroundColor(getResources().getColor(R.color.white));
            ivDistance.setImageResource(R.drawable.icon_distance_black);
            ivDuration.setImageResource(R.drawable.icon_duration_black);
            ivSpeed.setImageResource(R.drawable.icon_speed_black);
            ivCalorie.setImageResource(R.drawable.icon_calorie_black);
            tvDistance.setTextColor(getResources().getColor(R.color.h303030));
            tvDuration.setTextColor(getResources().getColor(R.color.h303030));
            tvSpeed.setTextColor(getResources().getColor(R.color.h303030));
            tvCalorie.setTextColor(getResources().getColor(R.color.h303030));
            butPress.setImageResource(R.drawable.but_press_common);
            btnCamera.setImageResource(R.drawable.but_workout_camera_common);
            btnMap.setImageResource(R.drawable.but_workout_map_common);
            btnStop.setBackgroundResource(R.drawable.but_workout_stop_common);
            btnResume.setBackgroundResource(R.drawable.but_workout_start_common);
            btnPause.setBackgroundResource(R.drawable.but_workout_pause_common);
            butPlayMusic.setBackgroundResource(R.drawable.but_music_play_common);
            butMusic.setBackgroundResource(R.drawable.but_workout_music_common);
            butForward.setBackgroundResource(R.drawable.but_music_forward_common);
            butBackward.setBackgroundResource(R.drawable.but_music_backward_common);
            int black = getResources().getColor(R.color.black);
            tvCalLabel.setTextColor(black);
            tvDistanceLabel.setTextColor(black);
            tvDurationLabel.setTextColor(black);
            tvSpeedLabel.setTextColor(black);
        }
    }

    private void trackStart() {
        // Assumes the host is a WorkoutTrackActivity, because `getRouteTracker` returns null for
        // any other host.
        getRouteTracker().startTracking();
    }

    Tracking getTracking() {
        // The cast requires the host to be a WorkoutTrackActivity and throws ClassCastException
        // otherwise, unlike `getImages` and `getRouteTracker`, which return null.
        WorkoutTrackActivity activity = (WorkoutTrackActivity) getActivity();
        return activity.getTracking();
    }

    List<Location> getLocations() {
        WorkoutTrackActivity activity = (WorkoutTrackActivity) getActivity();
        return activity.getLocations();
    }

    /**
     * Returns the activity-owned photo list, so adding to it here changes the list that the
     * gallery and save screens see.
     */
    List<Image> getImages() {
        if (getBaseActivity() instanceof WorkoutTrackActivity) {
            return ((WorkoutTrackActivity) getBaseActivity()).getImages();
        }
        return null;
    }

    /**
     * Pausing swaps the button set: Pause is hidden, and Stop and Resume are shown, so a workout
     * can only be stopped from the paused state.
     */
    private void trackPause() {
        getRouteTracker().pauseTracking();
        btnPause.setVisibility(View.INVISIBLE);
        btnStop.setVisibility(View.VISIBLE);
        btnResume.setVisibility(View.VISIBLE);
    }

    /**
     * Undoes `trackPause` and shows only the Pause button again.
     */
    private void trackResume() {
        getRouteTracker().resumeTracking();
        btnPause.setVisibility(View.VISIBLE);
        btnStop.setVisibility(View.INVISIBLE);
        btnResume.setVisibility(View.INVISIBLE);
    }

    private void trackStop() {
        // Music is stopped along with the tracker so it does not keep playing on the save screen.
        MusicPlayer.getInstance().stop();
        getRouteTracker().stopTracking();
        // The end time is stored in whole seconds, obtained by dividing the millisecond clock by
        // 1000 and dropping the remainder.
        getTracking().realmSet$end(System.currentTimeMillis() / 1000);

        SaveWorkoutFragment saveWorkoutFragment = new SaveWorkoutFragment();
        goNextFragment(saveWorkoutFragment);
    }

    View.OnClickListener pauseOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            trackPause();
        }
    };

    View.OnClickListener resumeOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            trackResume();
        }
    };

    View.OnClickListener stopOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            trackStop();
        }
    };

    /**
     * Builds an Image record for a new photo, appends it to the shared list and opens the gallery
     * on the updated list.
     */
    @Override protected void takePhotoSuccess(TImage image) {
        super.takePhotoSuccess(image);
        Image photo = new Image();
        // The photo is linked to its workout through the tracking start value, the same value used
        // in the file name.
        photo.realmSet$tid(getTracking().realmGet$start());
        photo.realmSet$thumb(image.getCompressPath());
        photo.realmSet$photo(image.getOriginalPath());
        // The ordering is the list size before the add, so the first photo gets 0, the second 1,
        // and each ordering equals the photo's index in the list.
        photo.realmSet$ordering(getImages().size());
        getImages().add(photo);
        WorkoutGalleryFragment workoutGalleryFragment = new WorkoutGalleryFragment();
        workoutGalleryFragment.setImages(getImages());
        goNextFragment(workoutGalleryFragment);
    }

    public RouteTracker getRouteTracker() {

        if (getBaseActivity() instanceof WorkoutTrackActivity) {
            return ((WorkoutTrackActivity) getBaseActivity()).getRouteTracker();
        }
        return null;
    }

    @Override protected void showTakePhotoMenu(final File saveFile) {
        // Offers three choices from the menu resource: pick an existing photo into `saveFile`,
        // take a new one into `saveFile`, or open the gallery of this workout's photos.
        BottomSheet sheet = new BottomSheet.Builder(getActivity(),
                R.style.BottomSheet_styleDefault).sheet(R.menu.menu_workout_tracking_takephoto)
                .listener(new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case R.id.selectPhoto:
                                selectPhoto(saveFile);
                                break;
                            case R.id.takePhoto:
                                takePhoto(saveFile);
                                break;
                            case R.id.viewPhotos: {
                                WorkoutGalleryFragment workoutGalleryFragment = new WorkoutGalleryFragment();
                                workoutGalleryFragment.setImages(getImages());
                                goNextFragment(workoutGalleryFragment);
                            }
                            break;
                        }
                        // The sheet is dismissed after any choice, including an id that matches no
                        // case.
                        dialog.dismiss();
                    }
                }).build();
        sheet.show();
    }

    @Override public void onPlay(MusicPlayer musicPlayer) {
        // Player callbacks only post a message; the button change itself runs in `musicHandle`, on
        // the looper of the thread that created it.
        musicHandle.sendEmptyMessage(music_on_play);
    }

    @Override public void onPause(MusicPlayer musicPlayer) {
        musicHandle.sendEmptyMessage(music_on_pause);
    }

    @Override public void onStop(MusicPlayer musicPlayer) {
        // A stopped player shows the same play icon as a paused one, so it reuses the pause code.
        musicHandle.sendEmptyMessage(music_on_pause);
    }

    @Override public void onForward(MusicPlayer musicPlayer) {

    }

    @Override public void onBackward(MusicPlayer musicPlayer) {

    }


    Handler handle = new Handler() {
        @Override public void handleMessage(Message msg) {
            // Only message code 1 refreshes the display; any other code is ignored.
            if (msg.what == 1) {
                if (httpClient().getMember().realmGet$weight() != null && httpClient().getMember().realmGet$weight().intValue() > 0) {
                    butPress.setVisibility(View.GONE);
                    tvCalorie.setVisibility(View.VISIBLE);
                    // Calories are distance times an activity factor divided by 1000, times
                    // weight, then cut to an int. With distance 5000 and weight 70, the default
                    // factor gives 5000 × 1.036 / 1000 × 70 = 362.6, stored as 362. "Walk" gives
                    // 254 and "Cycling" gives 119, the act name being matched without regard to
                    // case.
                    double power = 1.036;
                    if ("Walk".equalsIgnoreCase(getTracking().realmGet$act())) {
                        power = 0.726;
                    } else if ("Cycling".equalsIgnoreCase(getTracking().realmGet$act())) {
                        power = 0.341;
                    }
                    getTracking().realmSet$calorie((int) ((getTracking().realmGet$distance() * power / 1000) * httpClient().getMember().realmGet$weight().intValue()));
                } else {
                    butPress.setVisibility(View.VISIBLE);
                    tvCalorie.setVisibility(View.GONE);
                }

                tvDuration.setText(getTracking().getDurationDesc());
                tvDistance.setText(getTracking().getDistanceKmDesc());
                tvSpeed.setText(getTracking().getSpeedKmhDesc());
                // With no weight, the last stored calorie value is still written to the hidden
                // calorie view.
                tvCalorie.setText(Integer.toString(getTracking().realmGet$calorie()));
            }
        }
    };

    Handler musicHandle = new Handler() {
        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
                case music_on_play:
                    // The pause icon is shown while music plays, since pressing the button then
                    // pauses it.
                    int backId = R.drawable.but_music_pause;
                    if (httpClient().isCorp()) {
                        backId = R.drawable.but_music_pause_common;
                    }
                    butPlayMusic.setBackgroundResource(backId);
                    break;
                case music_on_pause:
                    // The case shares `backId` declared in the play case, because both cases are
                    // in one switch scope.
                    backId = R.drawable.but_music_play;
                    if (httpClient().isCorp()) {
                        backId = R.drawable.but_music_play_common;
                    }
                    butPlayMusic.setBackgroundResource(backId);
                    break;
                default:
                    break;
            }

        }
    };
}
