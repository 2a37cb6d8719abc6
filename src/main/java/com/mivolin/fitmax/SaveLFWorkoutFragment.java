/*
 * Shows one workout record (a Tracking) and lets the user name, rate and annotate it, then save it
 * to the server, update it, delete it or share it. The record and its photos come from one of two
 * places. They come from the fragment's own fields when setTracking was called. Otherwise they
 * come from the hosting LFConnectActivity's workout and images. onCreateView copies the record
 * into the views and picks a read-only or editable layout from its id. initViews wires the image
 * strip, the save and update buttons, the share/edit/delete sheet and the corporate colour scheme.
 * Records with an id of zero or less are new and are posted with add_workout. Any other record
 * goes through update_workout.
 */
package com.mivolin.fitmax;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cocosw.bottomsheet.BottomSheet;
import com.mivolin.fitmax.model.Image;
import com.mivolin.fitmax.model.Tracking;
import com.mivolin.fitmax.util.Constants;
import com.mivolin.fitmax.util.RespJSON;
import com.mivolin.fitmax.util.Util;
import com.mivolin.fitmax.widget.AutoFind;
import com.mivolin.fitmax.widget.BaseFragment;
import com.mivolin.fitmax.widget.ImageRecyclerView;
import com.mivolin.fitmax.widget.ShareDialog;

import io.realm.Realm;

import java.util.Date;
import java.util.List;

public class SaveLFWorkoutFragment extends BaseFragment {

    private static final String TAG = SaveLFWorkoutFragment.class.getSimpleName();

    @AutoFind
    Button btnCancel;

    @AutoFind
    Button btnSave;

    @AutoFind
    Button btnUpdate;

    @AutoFind
    TextView tvPace;
    @AutoFind
    TextView tvCalorie;
    @AutoFind
    TextView tvDuration;
    @AutoFind
    TextView tvAct;
    @AutoFind
    TextView tvDistance;
    @AutoFind
    TextView tvSpeed;

    @AutoFind
    TextView tvDistanceUOM;
    @AutoFind
    TextView tvSpeedUOM;
    @AutoFind
    TextView tvCalorieUOM;
    @AutoFind
    TextView tvPaceUOM;

    @AutoFind
    View vName;

    @AutoFind
    View vScore;

    @AutoFind
    View vNote;

    @AutoFind
    View vAct;

    @AutoFind
    View vDistance;

    @AutoFind
    ViewGroup vButton;

    @AutoFind
    EditText fldTitle;
    @AutoFind
    EditText fldNote;

    @AutoFind
    View vCalorie;

    @AutoFind
    View vDuration;

    @AutoFind
    ImageView ivConsole;

    @AutoFind
    View vSpeed;
    @AutoFind
    RatingBar ratingBar;
    @AutoFind
    RatingBar ratingBarCommon;

    @AutoFind
    TextView txtNote;

    @AutoFind
    ImageRecyclerView imageRecyclerView;

    /**
     * Record set through setTracking. While it is null, getTracking and getImages read from the
     * hosting LFConnectActivity instead.
     */
    Tracking mTracking;

    /**
     * Lazily filled cache of the Realm image query in getImages. It is used only when mTracking is
     * set, and once filled it is returned without querying again.
     */
    List<Image> mImages;

    @AutoFind
    ViewGroup updateButton;

    @Override
    protected int rootViewId() {
        return R.layout.fragment_save_lf_workout;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The code below fills the @AutoFind views and returns rootView, so it relies on this base
        // call having created them.
        super.onCreateView(inflater, container, savedInstanceState);
        // When neither mTracking nor the host activity supplies a record, the views keep their
        // layout defaults and only rootView is returned.
        if (getTracking() != null) {

            fldTitle.setText(getTracking().realmGet$name());
            ratingBar.setRating(getTracking().realmGet$score());
            ratingBarCommon.setRating(getTracking().realmGet$score());
            tvDuration.setText(getTracking().getDurationDesc());
            tvDistance.setText(getTracking().getDistanceKmDesc());
            tvSpeed.setText(getTracking().getSpeedKmhDesc());

            // Metric texts are written first and overwritten here in imperial mode. Only the
            // distance and speed values and their unit labels change; pace and calorie stay as
            // they are.
            if (httpClient().isImperial()) {
                tvDistance.setText(getTracking().getDistanceMiDesc());
                tvDistanceUOM.setText(R.string.mile);
                tvSpeed.setText(getTracking().getSpeedMphDesc());
                tvSpeedUOM.setText(R.string.mph);
            }

            // Finds the position of the record's activity in Constants.ACTIVITIES, ignoring case,
            // and leaves -1 when nothing matches.
            int idx = -1;
            for (int i = 0; i < Constants.ACTIVITIES.length; i ++) {
                String act = Constants.ACTIVITIES[i];
                if (act.equalsIgnoreCase(getTracking().realmGet$act())) {
                    idx = i;
                    break;
                }
            }

            // Only positions 3 to 7 have a console image. For example, an activity matching
            // ACTIVITIES[5] shows img_lf03. Any other position, or -1, leaves ivConsole with its
            // layout image.
            int imgIcon = -1;
            switch (idx) {
                case 3:
                    imgIcon = R.drawable.img_lf01;
                    break;
                case 4:
                    imgIcon = R.drawable.img_lf02;
                    break;
                case 5:
                    imgIcon = R.drawable.img_lf03;
                    break;
                case 6:
                    imgIcon = R.drawable.img_lf04;
                    break;
                case 7:
                    imgIcon = R.drawable.img_lf05;
                    break;
            }
            if (imgIcon > -1) {
                ivConsole.setImageResource(imgIcon);
            }

            tvCalorie.setText(Integer.toString(getTracking().realmGet$calorie()));
            // Uses one decimal in the device's default locale, so a pace of 5.25 shows as "5.3"
            // and may use a comma as the separator.
            tvPace.setText(String.format("%.1f", getTracking().pace));

            tvAct.setText(getTracking().realmGet$act());
            fldNote.setText(getTracking().realmGet$note());
            txtNote.setText(getTracking().realmGet$note());
            // An id of zero or less means the server has not stored this workout yet. In that case
            // back becomes a close button that asks for confirmation, then finishes the activity
            // with result 0. An existing record instead loses the save buttons and note field and
            // opens read-only.
            if (getTracking().realmGet$id() <= 0) {
                btnBack.setImageResource(R.drawable.icon_close);
                btnBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showYesNoDialog(getString(R.string.confirm_cancel_workout), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getActivity().setResult(0);
                                getActivity().finish();
                            }
                        });
                    }
                });
                txtNote.setVisibility(View.GONE);
            }
            else {
                vButton.setVisibility(View.GONE);
                fldNote.setVisibility(View.GONE);
                resetForm();
            }

        }
        return rootView;
    }

    /**
     * Read-only mode, used for stored records and by the cancel button. It disables title and
     * rating, shows the note as plain text and brings back the share/menu button.
     */
    void resetForm() {
        updateButton.setVisibility(View.GONE);
        fldTitle.setEnabled(false);
        ratingBar.setEnabled(false);
        ratingBarCommon.setEnabled(false);
        fldNote.setVisibility(View.GONE);
        txtNote.setVisibility(View.VISIBLE);
        btnFun.setVisibility(View.VISIBLE);
    }

    /**
     * Reverse of resetForm, reached from the sheet's edit item. Hiding btnFun keeps the sheet from
     * being reopened while editing, and the update button becomes the way to save.
     */
    void editForm() {
        updateButton.setVisibility(View.VISIBLE);
        btnFun.setVisibility(View.GONE);
        fldTitle.setEnabled(true);
        fldTitle.requestFocus();
        ratingBar.setEnabled(true);
        ratingBarCommon.setEnabled(true);
        fldNote.setVisibility(View.VISIBLE);
        txtNote.setVisibility(View.GONE);
    }

    @Override
    public void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initViews(inflater, container, savedInstanceState);
        // The horizontal image strip is shown only for a record that has at least one image; in
        // every other case it is hidden.
        if (getTracking() != null && !getImages().isEmpty()) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            imageRecyclerView.setLayoutManager(layoutManager);
            imageRecyclerView.setData(getImages());
            imageRecyclerView.setOnItemImageClickListener(new ImageRecyclerView.OnItemImageClickListener() {
                @Override
                public void onItemImageClick(ImageView view, Object item, int index) {
                    // Opens the tapped photo; clicks on items that are not Image objects are
                    // ignored.
                    if (item instanceof Image) {
                        goImageFragment(((Image) item).realmGet$photo());
                    }
                }
            });
        }
        else {
            imageRecyclerView.setVisibility(View.GONE);
        }
        // Both buttons share one listener, which chooses between adding and updating by the
        // record's id.
        btnSave.setOnClickListener(clickSave);
        btnUpdate.setOnClickListener(clickSave);
        btnFun.setImageResource(R.drawable.icon_share_workout);
        btnFun.setContentDescription(getString(R.string.share));
        btnFun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The sheet is built on first tap and kept in bottomSheet, so later taps reuse it.
                // The listener receives the menu item id and dismisses the dialog after any
                // choice.
                if (bottomSheet == null) {
                    bottomSheet = new BottomSheet.Builder(getActivity(), R.style.BottomSheet_styleDefault)
                            .sheet(R.menu.workout_edit_menu)
                            .listener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case R.id.edit:
                                            editForm();
                                            break;
                                        case R.id.delete:
                                            delete();
                                            break;
                                        case R.id.share:
                                            share();
                                            break;
                                    }
                                    dialog.dismiss();
                                }
                            }).build();
                }
                bottomSheet.show();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetForm();
            }
        });
        // Hidden until editForm shows it.
        updateButton.setVisibility(View.GONE);

        // Corporate mode uses a light background with white panels and grey text. It also swaps
        // ratingBar for ratingBarCommon, and clickSave reads whichever bar is visible in that
        // mode.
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
            tvAct.setTextColor(getResources().getColor(R.color.h666666));
            tvDistance.setTextColor(getResources().getColor(R.color.h666666));
            tvDuration.setTextColor(getResources().getColor(R.color.h666666));
            tvSpeed.setTextColor(getResources().getColor(R.color.h666666));
            tvCalorie.setTextColor(getResources().getColor(R.color.h666666));
            fldNote.setTextColor(getResources().getColor(R.color.h666666));
            txtNote.setTextColor(getResources().getColor(R.color.h666666));
            btnSave.setBackgroundResource(R.drawable.but_workout_save_common);

            tvDistanceUOM.setTextColor(getResources().getColor(R.color.h666666));
            tvSpeedUOM.setTextColor(getResources().getColor(R.color.h666666));
            tvCalorieUOM.setTextColor(getResources().getColor(R.color.h666666));
            tvPaceUOM.setTextColor(getResources().getColor(R.color.h666666));
        }
    }

    /**
     * After the user confirms, deletes the record by id. On success it sends message 1 to
     * WorkOutActivity's handler, when that is the host, and then goes back.
     */
    void delete() {
        showYesNoDialog(getString(R.string.confirm_delete_workout), new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                httpClient().delete_workout(getTracking().realmGet$id(), httpClient().new HttpClientHandler() {
                    @Override
                    public void onSuccess(RespJSON jsonObject) {
                        if (getActivity() instanceof WorkOutActivity)
                            ((WorkOutActivity)getActivity()).handler.sendEmptyMessage(1);
                        goBack();
                    }
                });
            }
        });
    }

    /**
     * Does nothing without a share link. The raw share_feed template has its "[share_link]"
     * placeholder replaced by the link. If reading the template fails, the text falls back to the
     * placeholder alone, so it becomes just the link.
     */
    void share() {
        if (getTracking() == null || Util.isEmpty(getTracking().shareLink))
            return;
        String subject = getString(R.string.workout_share_subject)
                + getTracking().realmGet$name();
        String text;
        try{
            text = Util.readTextFromInputStream(getResources().openRawResource(R.raw.share_feed));
        }
        catch (Exception e) {
            e.printStackTrace();
            text = "[share_link]";
        }
        text = text.replace("[share_link]", getTracking().shareLink);
        new ShareDialog(getBaseActivity(), getTracking().shareLink, text, null, subject);
    }

    /**
     * Writes the title, score and note from the form into the record object before any server
     * call, so those values change locally even if the call later fails. An empty title stops the
     * save with a failure dialog.
     */
    View.OnClickListener clickSave = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {

            Tracking workout = getTracking();
            workout.realmSet$name(fldTitle.getText().toString());
            if (Util.isEmpty(workout.realmGet$name())) {
                showFailureDialog("Please input workout title.");
                return;
            }
            if (httpClient().isCorp())
                workout.realmSet$score((int) ratingBarCommon.getRating());
            else
                workout.realmSet$score((int)ratingBar.getRating());

            workout.realmSet$note(fldNote.getText().toString());
            if (getTracking() != null && getTracking().realmGet$id() <= 0) {
                // Start and duration are stored in seconds and the server call takes Dates in
                // milliseconds. For example, start 1000 with duration 60 gives 1,000,000 ms to
                // 1,060,000 ms. Distance and duration are cast to int, which drops any fraction.
                long start = workout.realmGet$start() * 1000L;
                long end = start + workout.realmGet$duration() * 1000L;
                httpClient().add_workout(workout.realmGet$act(),
                        workout.realmGet$name(),
                        workout.realmGet$note(),
                        new Date(start),
                        new Date(end),
                        (int) workout.realmGet$distance(),
                        (int) workout.realmGet$duration(),
                        workout.realmGet$speed(),
                        workout.realmGet$calorie(),
                        workout.pace,
                        workout.realmGet$score(),
                        0.0, 0.0, 0.0, 0.0, "", httpClient().new HttpClientHandler() {

                                    @Override
                                    public void onSuccess(RespJSON jsonObject) {

                                        // Only an apiResult of 0 is handled. On any other result
                                        // the screen stays open and nothing is stored.
                                        if (jsonObject.apiResult() == 0) {
                                            JSONObject ws = jsonObject.getJSONObject("workout");
                                            if (ws != null) {
                                                int rid = ws.getIntValue("rid");
                                                // The new server id (rid) becomes the tid of every
                                                // pending image, so getImages can later find them by
                                                // tid. They are copied into Realm in a single
                                                // transaction, and the instance is closed after
                                                // commit.
                                                if (rid > 0) {
                                                    for (Image image : getImages())
                                                        image.realmSet$tid(rid);
                                                    Realm.init(getActivity());
                                                    Realm realm = Realm.getDefaultInstance();
                                                    realm.beginTransaction();
                                                    realm.copyToRealm(getImages());
                                                    realm.commitTransaction();
                                                    realm.close();
                                                }
                                            }
                                            // Finishes with result 1 whenever the call succeeded,
                                            // even when no workout or rid came back.
                                            getActivity().setResult(1);
                                            getActivity().finish();
                                        }
                                    }
                        }
                );
            }
            else {
                // An existing record sends only its name, note and score. On success it notifies
                // WorkOutActivity, when that is the host, with message 1 and goes back.
                httpClient().update_workout(getTracking().realmGet$id(), workout.realmGet$name(), workout.realmGet$note(), workout.realmGet$score(),
                        httpClient().new HttpClientHandler() {
                            @Override
                            public void onSuccess(RespJSON jsonObject) {
                                if (getActivity() instanceof WorkOutActivity)
                                    ((WorkOutActivity)getActivity()).handler.sendEmptyMessage(1);
                                goBack();
                            }
                        });
            }
        }
    };

    BottomSheet bottomSheet;

    /**
     * With mTracking set, returns the Realm images whose tid equals the record's id, ordered by
     * "ordering" and cached in mImages. Without it, returns the host LFConnectActivity's images
     * list, or null for any other host.
     */
    public List<Image> getImages() {
        if (mTracking != null) {
            if (mImages == null) {
                Realm.init(getContext());
                Realm realm = Realm.getDefaultInstance();
                mImages = realm.where(Image.class).equalTo("tid", mTracking.realmGet$id()).findAllSorted("ordering");
            }
            return mImages;
        }
        else {
            return (getBaseActivity() instanceof LFConnectActivity) ? ((LFConnectActivity)getBaseActivity()).images : null;
        }
    }


    /**
     * Prefers mTracking. Otherwise it reads the LFConnectActivity's workout on every call without
     * caching it, and returns null for any other host.
     */
    public Tracking getTracking() {
        if (mTracking != null) {
            return mTracking;
        }
        else {
            Tracking workout = null;
            if (getActivity() instanceof LFConnectActivity) {
                LFConnectActivity activity = (LFConnectActivity)getActivity();
                workout = activity.workout;
            }
            return workout;
        }
    }

    /**
     * Set this before the view is created, because onCreateView and initViews read the record
     * through getTracking.
     */
    public void setTracking(Tracking tracking) {
        mTracking = tracking;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
