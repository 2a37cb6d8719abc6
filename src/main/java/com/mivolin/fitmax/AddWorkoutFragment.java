/*
 * Provides a form for logging a workout by hand (title, activity, distance, duration, speed,
 * calories, score, note and photos), sends it to the backend, and stores the attached images
 * locally. initViews wires the click handlers and seeds the image list with an add-photo tile at
 * index 0, and takePhotoSuccess appends each new photo after that tile. The save listener builds a
 * Tracking from the fields, converting units, and posts it through httpClient().add_workout. On a
 * zero result it tags the images after the tile with the returned rid, copies them into Realm and
 * finishes the activity with result 1. The chosen activity lives in act and is updated through
 * selectActivity from SelectActivityFragment.
 */
package com.mivolin.fitmax;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mivolin.fitmax.model.Image;
import com.mivolin.fitmax.model.Tracking;
import com.mivolin.fitmax.util.Constants;
import com.mivolin.fitmax.util.RespJSON;
import com.mivolin.fitmax.util.Util;
import com.mivolin.fitmax.widget.AutoFind;
import com.mivolin.fitmax.widget.BaseFragment;
import com.mivolin.fitmax.widget.DurationPickerTextView;
import com.mivolin.fitmax.widget.ImageRecyclerView;
import com.jph.takephoto.model.TImage;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AddWorkoutFragment extends BaseFragment implements SelectActivityFragment.SelectActivityFragmentDelegate {
    private static final String TAG = AddWorkoutFragment.class.getSimpleName();

    @Override
    protected int rootViewId() {
        return R.layout.fragment_add_workout;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setTitle(R.string.wo_add_workout);

        // Falls back to the first entry of Constants.ACTIVITIES only when no activity has been set
        // yet, so an earlier choice is kept.
        if (act == null) {
            setAct(Constants.ACTIVITIES[0]);
        }

        return rootView;
    }

    @AutoFind
    ImageRecyclerView imageRecyclerView;
    @AutoFind
    ViewGroup vButton;
    @AutoFind
    Button btnSave;
    @AutoFind
    EditText fldTitle, fldNote;
    @AutoFind
    RatingBar ratingBar;
    @AutoFind
    RatingBar ratingBarCommon;
    @AutoFind
    EditText tvDistance;
    @AutoFind
    DurationPickerTextView tvDuration;
    @AutoFind
    EditText tvSpeed;
    @AutoFind
    EditText tvCalorie;
    @AutoFind
    View vAct;
    @AutoFind
    TextView tvAct;
    @AutoFind
    View vDistance;
    @AutoFind
    View vDuration;
    @AutoFind View vName;
    @AutoFind View vSpeed;
    @AutoFind View vCalorie;
    @AutoFind View vScore;
    @AutoFind View vNote;

    @Override
    public void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initViews(inflater, container, savedInstanceState);

        // Back finishes the hosting activity without saving anything.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        btnSave.setOnClickListener(clickSave);

        vAct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAct();
            }
        });

        // Index 0 of images is always this add-photo tile, which has only a drawable. Both the
        // click handler below and the save handler's subList(1, ...) depend on that position.
        Image takePhotoImage = new Image();
        takePhotoImage.drawable = R.drawable.photo_add;
        images.add(takePhotoImage);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        imageRecyclerView.setLayoutManager(linearLayoutManager);
        imageRecyclerView.setData(images);
        imageRecyclerView.setOnItemImageClickListener(new ImageRecyclerView.OnItemImageClickListener() {
            @Override
            public void onItemImageClick(ImageView imageView, Object item, int position) {
                // Position 0 opens the photo menu. Every other Image opens its full photo path.
                if (position == 0) {
                    showGalleryTakeTempPhotoMenu();
                } else if (item instanceof Image) {
                    goImageFragment(((Image) item).realmGet$photo());
                }
            }
        });

        // Corporate styling switches to white rows, grey text and a different save background, and
        // swaps in ratingBarCommon. clickSave reads ratingBarCommon under the same isCorp check,
        // so the two checks must stay in step.
        if (httpClient().isCorp()) {
            rootView.setBackgroundColor(getResources().getColor(R.color.hcccccc));
            vName.setBackgroundColor(getResources().getColor(R.color.white));
            vAct.setBackgroundColor(getResources().getColor(R.color.white));
            vDistance.setBackgroundColor(getResources().getColor(R.color.white));
            vDuration.setBackgroundColor(getResources().getColor(R.color.white));
            vSpeed.setBackgroundColor(getResources().getColor(R.color.white));
            vCalorie.setBackgroundColor(getResources().getColor(R.color.white));
            vScore.setBackgroundColor(getResources().getColor(R.color.white));
            vNote.setBackgroundColor(getResources().getColor(R.color.white));
            imageRecyclerView.setBackgroundColor(getResources().getColor(R.color.white));

            ratingBar.setVisibility(View.GONE);
            ratingBarCommon.setVisibility(View.VISIBLE);

            fldTitle.setTextColor(getResources().getColor(R.color.h666666));
            fldTitle.setHintTextColor(getResources().getColor(R.color.h666666));
            tvAct.setTextColor(getResources().getColor(R.color.h666666));
            tvAct.setHintTextColor(getResources().getColor(R.color.h666666));
            tvDistance.setTextColor(getResources().getColor(R.color.h666666));
            tvDistance.setHintTextColor(getResources().getColor(R.color.h666666));
            tvDuration.setTextColor(getResources().getColor(R.color.h666666));
            tvDuration.setHintTextColor(getResources().getColor(R.color.h666666));
            tvSpeed.setTextColor(getResources().getColor(R.color.h666666));
            tvSpeed.setHintTextColor(getResources().getColor(R.color.h666666));
            tvCalorie.setTextColor(getResources().getColor(R.color.h666666));
            tvCalorie.setHintTextColor(getResources().getColor(R.color.h666666));
            fldNote.setTextColor(getResources().getColor(R.color.h666666));
            fldNote.setHintTextColor(getResources().getColor(R.color.h666666));

            btnSave.setBackgroundResource(R.drawable.but_workout_save_common);
        }

        // In imperial mode only the hints change. The typed values are passed through Util.mi_km
        // when saving.
        if (httpClient().isImperial()) {
            tvDistance.setHint(R.string.mile);
            tvSpeed.setHint(R.string.mph);
        }
    }

    @Override
    protected void takePhotoSuccess(TImage image) {
        super.takePhotoSuccess(image);
        // The thumbnail uses the compressed path and the photo uses the original path. New images
        // go after the tile, and notifyDataSetChanged redraws the list.
        Image newImage = new Image();
        newImage.realmSet$thumb(image.getCompressPath());
        newImage.realmSet$photo(image.getOriginalPath());
        images.add(newImage);
        imageRecyclerView.getAdapter().notifyDataSetChanged();
    }

    View.OnClickListener clickSave = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the title is required. Every numeric field falls back to zero on bad input.
            if(TextUtils.isEmpty(fldTitle.getText())) {
                showWarnDialog(R.string.input_workout_title);
            } else {
                Tracking tracking = new Tracking();
                // Start is in seconds since the epoch and is reused as the id, so two saves within
                // the same second get the same id.
                tracking.realmSet$start(System.currentTimeMillis()/1000);
                tracking.realmSet$id(tracking.realmGet$start());
                tracking.realmSet$name(fldTitle.getText().toString());

                if (httpClient().isCorp()) {
                    tracking.realmSet$score((int)ratingBarCommon.getRating());
                } else {
                    tracking.realmSet$score((int)ratingBar.getRating());
                }
                tracking.realmSet$note(fldNote.getText().toString());
                tracking.realmSet$duration(tvDuration.getDuration());
                // End is start plus the picker duration, both in seconds. For example, start 1000
                // and duration 600 give end 1600.
                tracking.realmSet$end(tracking.realmGet$start() + tracking.realmGet$duration());
                tracking.realmSet$act(getAct());

                // Empty or non-integer text, such as "12.5", throws NumberFormatException and
                // stores 0 calories.
                try {
                    tracking.realmSet$calorie(Integer.valueOf(tvCalorie.getText().toString()));
                } catch (NumberFormatException e) {
                    tracking.realmSet$calorie(0);
                }

                try {
                    // The value is multiplied by 1000, so an entry of 5 is stored as 5000.0.
                    double distance = Double.valueOf(tvDistance.getText().toString());
                    if (httpClient().isImperial()) {
                        distance = Util.mi_km(distance);
                    }
                    tracking.realmSet$distance(distance * 1000.0);
                } catch (NumberFormatException e) {
                    tracking.realmSet$distance(0d);
                }

                try {
                    double speed = Double.valueOf(tvSpeed.getText().toString());
                    if (httpClient().isImperial()) {
                        speed = Util.mi_km(speed);
                    }
                    // The value is divided by 3.6, the factor between km/h and m/s, so 18 is
                    // stored as 5.0.
                    tracking.realmSet$speed(speed / 3.6);
                } catch (NumberFormatException e) {
                    tracking.realmSet$speed(0d);
                }

                // update backend
                long begin = System.currentTimeMillis();
                // The request times come from the clock again rather than from tracking's start,
                // in milliseconds: end is now plus duration × 1000. Distance and duration are cast
                // to int below, which drops any fraction.
                long end = System.currentTimeMillis() + tracking.realmGet$duration() * 1000L;

                httpClient().add_workout(tracking.realmGet$act(), tracking.realmGet$name(), tracking.realmGet$note(),
                        new Date(begin), new Date(end),
                        (int)tracking.realmGet$distance(),
                        (int)tracking.realmGet$duration(),
                        tracking.realmGet$speed(),
                        tracking.realmGet$calorie(),
                        0,
                        tracking.realmGet$score(),
                        0, 0, 0, 0, "",
                        httpClient().new HttpClientHandler() {
                            @Override
                            public void onSuccess(RespJSON resp) {
                                // Only apiResult 0 stores images and closes the screen. Any other
                                // result leaves the form open with nothing saved.
                                if (resp.apiResult() == 0) {
                                    JSONObject workout = resp.getJSONObject("workout");

                                    if (workout != null) {
                                        int rid = workout.getIntValue("rid");
                                        if (rid > 0) {
                                            // subList skips the tile and is a view over images, so
                                            // setting tid changes the listed objects themselves.
                                            List<Image> addimages = images.subList(1, images.size());
                                            for(Image image: addimages) {
                                                image.realmSet$tid(rid);
                                            }

                                            // Realm.init must come before getDefaultInstance. The
                                            // copy runs inside a transaction, and close releases
                                            // the instance. When workout is missing or rid is not
                                            // positive, no images are stored but the screen still
                                            // finishes.
                                            Realm.init(getActivity());
                                            Realm realm = Realm.getDefaultInstance();

                                            realm.beginTransaction();
                                            realm.copyToRealm(addimages);
                                            realm.commitTransaction();
                                            realm.close();
                                        }
                                    }

                                    // Result 1 tells the calling activity that a workout was
                                    // added.
                                    getActivity().setResult(1);
                                    getActivity().finish();
                                }

                            }
                        });
            }
        }
    };

    /**
     * Registers this fragment as the delegate, so the choice comes back through selectActivity.
     */
    void selectAct() {
        SelectActivityFragment fragment = new SelectActivityFragment();
        fragment.setDelegate(this);
        goNextFragment(fragment);
    }

    private String act;

    public String getAct() {
        // Defaults lazily to the first activity, so getAct never returns null.
        if (act == null) {
            act = Constants.ACTIVITIES[0];
        }
        return act;
    }

    public void setAct(String act) {
        this.act = act;

        // tvAct is null until the views are bound, and then only the field is updated.
        if (tvAct != null) {
            tvAct.setText(this.act);
        }
    }

    @Override
    public void selectActivity(String act) {
        android.util.Log.d(TAG, "selectActivity: " + act);
        setAct(act);
    }

    /**
     * The adapter and the save handler share this list, and index 0 is the add-photo tile.
     */
    List<Image> images = new ArrayList<>();
}
