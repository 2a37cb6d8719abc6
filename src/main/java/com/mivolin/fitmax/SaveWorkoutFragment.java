/*
 * Shows the figures of the workout just tracked, collects a title, note and star rating, and posts
 * everything to the server. On success it tags the photos with the new workout's rid, stores them
 * in Realm, and closes the tracking activity with result 1. All state is borrowed from the host
 * WorkoutTrackActivity through getTrackActivity(): the Tracking it fills in, the route's fixes,
 * the photos and the RouteTracker that gives the region. The save button is the only path here
 * that writes anything. The title bar's back button discards the workout after a confirmation.
 */
package com.mivolin.fitmax;

import android.os.Bundle;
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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivolin.fitmax.model.Image;
import com.mivolin.fitmax.model.Location;
import com.mivolin.fitmax.model.Tracking;
import com.mivolin.fitmax.util.RespJSON;
import com.mivolin.fitmax.widget.AutoFind;
import com.mivolin.fitmax.widget.BaseFragment;
import com.mivolin.fitmax.widget.ImageRecyclerView;
import com.mivolin.gps.RouteTracker;

import io.realm.Realm;

import java.util.Date;
import java.util.List;

/**
 * Names, rates and saves the workout that WorkoutTrackActivity tracked: add_workout with its
 * region and its route as "locations", a JSON array of {"lat","lng"}. Its photos stay on the
 * device under the returned rid.
 */
public class SaveWorkoutFragment extends BaseFragment {
    private static final String TAG = SaveWorkoutFragment.class.getSimpleName();

    @AutoFind
    EditText fldTitle;
    @AutoFind
    EditText fldNote;
    @AutoFind
    RatingBar ratingBar;
    @AutoFind
    TextView tvAct;
    @AutoFind
    TextView tvDuration;
    @AutoFind
    TextView tvDistance;
    @AutoFind
    TextView tvDistanceUOM;
    @AutoFind
    TextView tvSpeed;
    @AutoFind
    TextView tvSpeedUOM;
    @AutoFind
    TextView tvCalorie;
    @AutoFind
    ImageRecyclerView imageRecyclerView;
    @AutoFind
    Button btnSave;

    @Override
    protected int rootViewId() {
        return R.layout.fragment_save_workout;
    }

    @Override
    public void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initViews(inflater, container, savedInstanceState);
        setTitle(R.string.save_workout);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming finishes the whole host activity, so the tracked workout and its
                // photos are dropped without being sent or stored.
                showYesNoDialog(getString(R.string.confirm_cancel_workout), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                });
            }
        });

        Tracking tracking = getTrackActivity().getTracking();
        tvAct.setText(tracking.realmGet$act());
        tvDuration.setText(tracking.getDurationDesc());
        tvDistance.setText(tracking.getDistanceKmDesc());
        tvSpeed.setText(tracking.getSpeedKmhDesc());
        // Metric text is set first and is overwritten here for imperial users, together with the
        // unit labels, so both branches end with matching numbers and units.
        if (httpClient().isImperial()) {
            tvDistance.setText(tracking.getDistanceMiDesc());
            tvDistanceUOM.setText(R.string.mile);
            tvSpeed.setText(tracking.getSpeedMphDesc());
            tvSpeedUOM.setText(R.string.mph);
        }
        tvCalorie.setText(Integer.toString(tracking.realmGet$calorie()));

        // With no photos the strip is hidden, and no layout manager, data or click listener is
        // installed.
        if (getTrackActivity().getImages().isEmpty()) {
            imageRecyclerView.setVisibility(View.GONE);
        } else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            imageRecyclerView.setLayoutManager(layoutManager);
            imageRecyclerView.setData(getTrackActivity().getImages());
            imageRecyclerView.setOnItemImageClickListener(new ImageRecyclerView.OnItemImageClickListener() {
                @Override
                public void onItemImageClick(ImageView view, Object item, int index) {
                    goImageFragment(((Image) item).realmGet$photo());
                }
            });
        }

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Casts without checking, so this fragment can only be hosted by WorkoutTrackActivity.
     */
    WorkoutTrackActivity getTrackActivity() {
        return (WorkoutTrackActivity) getActivity();
    }

    void save() {
        // A title is required; nothing is changed or sent until one is entered.
        if (TextUtils.isEmpty(fldTitle.getText())) {
            showWarnDialog(R.string.input_workout_title);
            return;
        }
        Tracking tracking = getTrackActivity().getTracking();
        tracking.realmSet$name(fldTitle.getText().toString());
        tracking.realmSet$note(fldNote.getText().toString());
        // The cast drops any half star, so a rating of 3.5 is stored as 3.
        tracking.realmSet$score((int) ratingBar.getRating());

        JSONArray locations = new JSONArray();
        // getLocations first appends any fixes the route tracker gained since its last call, so
        // this array is the route up to this moment.
        for (Location location : getTrackActivity().getLocations()) {
            JSONObject json = new JSONObject();
            json.put("lat", location.realmGet$lat());
            json.put("lng", location.realmGet$lng());
            locations.add(json);
        }
        RouteTracker routeTracker = getTrackActivity().getRouteTracker();

        // Start and end are epoch seconds, turned into Date by multiplying by 1000, and distance
        // and duration are cut to whole metres and seconds. The region is the centre and size of
        // the route's bounding box: a route between latitudes 1.30 and 1.34 sends centre 1.32 and
        // span 0.04, and longitude works the same way.
        httpClient().add_workout(tracking.realmGet$act(), tracking.realmGet$name(), tracking.realmGet$note(),
                new Date(tracking.realmGet$start() * 1000), new Date(tracking.realmGet$end() * 1000),
                (int) tracking.realmGet$distance(),
                (int) tracking.realmGet$duration(),
                tracking.realmGet$speed(),
                tracking.realmGet$calorie(),
                0,
                tracking.realmGet$score(),
                (routeTracker.getMinimumLatitude() + routeTracker.getMaximumLatitude()) / 2,
                (routeTracker.getMinimumLongitude() + routeTracker.getMaximumLongitude()) / 2,
                routeTracker.getMaximumLatitude() - routeTracker.getMinimumLatitude(),
                routeTracker.getMaximumLongitude() - routeTracker.getMinimumLongitude(),
                locations.toJSONString(),
                httpClient().new HttpClientHandler() {
                    @Override
                    public void onSuccess(RespJSON resp) {
                        // A non-zero result shows the server's message and keeps the screen open,
                        // so the user can save again.
                        if (resp.apiResult() != 0) {
                            showFailureDialog(resp.apiMessage());
                            return;
                        }
                        JSONObject workout = resp.getJSONObject("workout");
                        // A missing workout object or rid gives 0, which skips storing the photos
                        // but still closes the screen.
                        int rid = workout == null ? 0 : workout.getIntValue("rid");
                        if (rid > 0) {
                            List<Image> images = getTrackActivity().getImages();
                            for (Image image : images) {
                                image.realmSet$tid(rid);
                            }
                            // Realm.init must come before getDefaultInstance, and copyToRealm is
                            // only allowed inside a write transaction. The instance is closed
                            // right after the commit.
                            Realm.init(getActivity());
                            Realm realm = Realm.getDefaultInstance();
                            realm.beginTransaction();
                            realm.copyToRealm(images);
                            realm.commitTransaction();
                            realm.close();
                        }
                        // Result 1 is what WorkoutFragment's onActivityResult checks before
                        // reloading its list.
                        getActivity().setResult(1);
                        getActivity().finish();
                    }
                });
    }
}
