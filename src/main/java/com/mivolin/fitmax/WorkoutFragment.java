/*
 * Lists the member's saved workouts and launches the three ways of adding one. workout_list fills
 * the list field, and reloadListView shows it through an adapter that is created on the first load
 * and only notified afterwards. The list loads when the view is created, when a launched screen
 * returns result 1, and whenever WorkOutActivity's handler gets message 1. A tap opens the chosen
 * Tracking in the next fragment.
 */
package com.mivolin.fitmax;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.mivolin.fitmax.model.Tracking;
import com.mivolin.fitmax.util.Constants;
import com.mivolin.fitmax.util.RespJSON;
import com.mivolin.fitmax.util.Util;
import com.mivolin.fitmax.widget.AutoFind;
import com.mivolin.fitmax.widget.BaseFragment;
import com.mivolin.fitmax.widget.ViewHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The root of the Workout tab: the saved workouts (workout_list), each opened in
 * SaveLFWorkoutFragment, and the buttons that start a manual, a GPS tracked or a Life Fitness
 * equipment workout.
 */
public class WorkoutFragment extends BaseFragment {
    private static final String TAG = WorkoutFragment.class.getSimpleName();
    /**
     * One request code serves all three launches, because each needs the same response: reload the
     * list.
     */
    private static final int REQUEST_WORKOUT = 1;

    @AutoFind
    private View btnAddWorkout;
    @AutoFind
    private View btnTrack;
    @AutoFind
    private View btnLFConnect;
    @AutoFind
    private ListView listView;
    private List<Tracking> list = new ArrayList<>();

    @Override
    protected int rootViewId() {
        return R.layout.fragment_workout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        reloadData();
        return rootView;
    }

    @Override
    public void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initViews(inflater, container, savedInstanceState);
        setTitle(R.string.workout);
        // This is the tab's root screen, so the back button is hidden.
        btnBack.setVisibility(View.GONE);
        btnAddWorkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), AddWorkoutActivity.class), REQUEST_WORKOUT);
            }
        });
        btnTrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), WorkoutTrackActivity.class), REQUEST_WORKOUT);
            }
        });
        btnLFConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LFConnectActivity.class);
                // The equipment flow receives its activity type from the fourth entry of
                // Constants.ACTIVITIES.
                intent.putExtra("act", Constants.ACTIVITIES[3]);
                startActivityForResult(intent, REQUEST_WORKOUT);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 1, which SaveWorkoutFragment sets after a successful save, triggers a
        // reload; a screen closed without a result leaves the list as it is.
        if (requestCode == REQUEST_WORKOUT && resultCode == 1) {
            reloadData();
        }
    }

    /**
     * A new ArrayList replaces the field instead of the old one being cleared. The adapter reads
     * the field on every call, so after reloadListView it shows the new rows.
     */
    void reloadData() {
        httpClient().workout_list(httpClient().new HttpClientHandler() {
            @Override
            public void onSuccess(RespJSON resp) {
                JSONArray array = resp.apiList();
                list = new ArrayList<>();
                for (int i = 0; i < array.size(); i++) {
                    list.add(new Tracking(array.getJSONObject(i)));
                }
                reloadListView();
            }
        });
    }

    void reloadListView() {
        // A response that arrives while listView is not set changes nothing on screen, though the
        // list field has already been replaced.
        if (listView == null) {
            return;
        }
        // The first call installs the adapter and the row click listener; later calls only notify
        // the existing adapter, so the listeners are set once.
        if (listView.getAdapter() instanceof BaseAdapter) {
            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
        } else {
            listView.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return list.size();
                }

                @Override
                public Object getItem(int position) {
                    return list.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    Holder holder;
                    // Rows are recycled: a new row gets a new Holder, and a reused row is expected
                    // to carry its Holder as its tag.
                    if (convertView == null) {
                        convertView = LayoutInflater.from(getContext()).inflate(R.layout.listview_workout, null);
                        holder = new Holder(convertView);
                    } else {
                        holder = (Holder) convertView.getTag();
                    }
                    Tracking tracking = list.get(position);
                    // The unit is chosen per row from the current setting; for example 5230 metres
                    // shows as "5.23 km" in metric.
                    String distance = httpClient().isImperial()
                            ? tracking.getDistanceMiDesc() + " " + getString(R.string.mile)
                            : tracking.getDistanceKmDesc() + " " + getString(R.string.km);
                    holder.tvName.setText(tracking.realmGet$name());
                    // The detail line joins activity, start date, distance and duration with two
                    // spaces; start is in epoch seconds, hence the multiplication by 1000.
                    holder.tvDetail.setText(tracking.realmGet$act() + "  "
                            + Util.dateString(new Date(tracking.realmGet$start() * 1000), "dd/MM/yyyy") + "  "
                            + distance + "  " + tracking.getDurationDesc());
                    return convertView;
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SaveLFWorkoutFragment fragment = new SaveLFWorkoutFragment();
                    // The row position indexes the list field directly, the same way getItem does.
                    fragment.setTracking(list.get(position));
                    goNextFragment(fragment);
                }
            });
        }
    }

    final class Holder extends ViewHolder {
        @AutoFind
        TextView tvName;
        @AutoFind
        TextView tvDetail;

        public Holder(View contentView) {
            super(contentView);
        }
    }
}
