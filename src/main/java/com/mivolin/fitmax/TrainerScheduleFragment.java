/*
 * Shows one trainer's profile header and a scrollable list of that trainer's schedule. The list is
 * grouped under month section headers. The trainer arrives as the "trainer" argument. reloadData
 * fetches the schedule with trainer_schedule and rebuilds the shared `data` list, mixing month
 * title strings with Schedule objects. reloadListView then attaches an adapter the first time and
 * afterwards only notifies it. Tapping a schedule row opens its group-class detail, and tapping
 * the photo opens the trainer's full image.
 */
package com.mivolin.fitmax;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivolin.fitmax.model.Clazz;
import com.mivolin.fitmax.model.ClazzBooking;
import com.mivolin.fitmax.model.Schedule;
import com.mivolin.fitmax.model.Trainer;
import com.mivolin.fitmax.util.Constants;
import com.mivolin.fitmax.util.RespJSON;
import com.mivolin.fitmax.util.Util;
import com.mivolin.fitmax.widget.AutoFind;
import com.mivolin.fitmax.widget.BaseFragment;
import com.mivolin.fitmax.widget.SectionViewHolder;
import com.mivolin.fitmax.widget.holder.LvScheduleHolder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class TrainerScheduleFragment extends BaseFragment {
    private static final String TAG = TrainerScheduleFragment.class.getSimpleName();

    @AutoFind ImageView ivPhoto;
    @AutoFind TextView  tvName;
    @AutoFind TextView  tvDesc;
    @AutoFind ListView  listView;

    /**
     * Set from the arguments in onCreateView, and needed by both the header and reloadData.
     */
    Trainer trainer;
    /**
     * Holds month title Strings followed by the Schedule entries of that month, in response order.
     * It stays null until the first successful load.
     */
    List data;

    @Override
    protected int rootViewId() {
        return R.layout.fragment_trainer_schedule;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (getArguments() != null) {
            Object obj = getArguments().getSerializable("trainer");
            if (obj instanceof Trainer) {
                setTrainer((Trainer) obj);
            }
        }
        // Without a trainer argument, the header stays empty and no schedule is requested.
        if (trainer != null) {
            setTitle(trainer.fullname);
            tvName.setText(trainer.fullname);
            tvDesc.setText(trainer.desc);

            displayImage(trainer.thumb, ivPhoto);

            reloadData();
        }
        return rootView;
    }

    @Override
    public void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initViews(inflater, container, savedInstanceState);

        ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header shows trainer.thumb, but the tap opens trainer.photo.
                if ( trainer != null ) goImageFragment(trainer.photo);
            }
        });

        // Corporate builds draw a visible divider of the configured colour and height between
        // rows.
        if(httpClient().isCorp()) {
            listView.setDivider(getResources().getDrawable(R.color.h666666));
            listView.setDividerHeight((int)getResources().getDimension(R.dimen.listview_divider_height));
        }
    }

    public Trainer getTrainer() {
        return trainer;
    }

    public void setTrainer(Trainer trainer) {
        this.trainer = trainer;
    }

    public void reloadData() {
        // Returns early unless the list view is bound and the trainer has an id, because the
        // request is keyed by trainer.rid.
        if (listView == null || trainer == null || trainer.rid == null) return;
        // Section titles are the full English month name plus a four-digit year. The year keeps
        // the same month of different years apart.
        final DateFormat df = new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH);
        httpClient().trainer_schedule(trainer.rid, httpClient().new HttpClientHandler(){
            @Override
            public void onSuccess(RespJSON resp) {
                JSONArray array = resp.apiList();
                if (array != null) {
                    // `data` is replaced only when the response has a list. A response without one
                    // leaves the previous rows on screen.
                    data = new ArrayList();

                    Set<String> months = new HashSet<>();

                    for (int i = 0; i < array.size(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        if (json == null) continue;

                        Schedule schedule = new Schedule(json);

                        // A nested "booking" object is attached to the schedule. Its presence
                        // later selects the booked row layout, type 2.
                        JSONObject booking = json.getJSONObject("booking");
                        if (booking != null) {
                            schedule.booking = new ClazzBooking(booking);
                        }

                        String month = df.format(schedule.start());
                        // A header is inserted the first time a month appears, so grouping follows
                        // the response order. For example, three entries, two in one month and
                        // then one in the next, give five rows: header, entry, entry, header,
                        // entry.
                        if (!months.contains(month)) {
                            months.add(month);
                            data.add(month);
                        }
                        data.add(schedule);
                    }
                    Log.d(TAG, "onSuccess: data size:"+ data.size());
                    reloadListView();
                }
            }
        });
    }

    public void reloadListView() {
        if (listView == null || data == null) return;
        // The adapter and item-click listener are created once. Later reloads only refresh the
        // existing adapter, which reads the current `data` field each time.
        if (listView.getAdapter() instanceof BaseAdapter) {
            ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
        } else {
            listView.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return data.size();
                }

                @Override
                public Object getItem(int i) {
                    return data.get(i);
                }

                @Override
                public long getItemId(int i) {
                    return i;
                }

                // There are three row types: 0 is a month header String, 1 is an unbooked
                // Schedule, and 2 is a booked one. Declaring them lets ListView hand getView a
                // recycled view of the same type only.
                @Override
                public int getViewTypeCount() {
                    return 3;
                }

                @Override
                public int getItemViewType(int position) {
                    Object obj = getItem(position);
                    if (obj instanceof String) {
                        return 0;
                    }
                    // Every item that is not a String is treated as a Schedule.
                    Schedule clazz = (Schedule) obj;
                    return clazz.booking == null ? 1 : 2;
                }

                @Override
                public View getView(int i, View view, ViewGroup viewGroup) {
                    boolean isCorp = httpClient().isCorp();
                    boolean isPast = false;
                    Object obj = getItem(i);
                    // Only Clazz items are checked for being in the past. Header rows leave isPast
                    // false.
                    if (obj instanceof Clazz) {
                        Clazz clazz = (Clazz) obj;
                        isPast = Util.isPast(clazz.start());
                    }

                    int type = getItemViewType(i);
                    int layout = 0;
                    switch (type) {
                        // Case 1 deliberately falls through into case 2. Type 1 has already chosen
                        // listview_schedule, so the check in case 2 keeps it. Type 2 arrives with
                        // layout still 0 and picks the booked layout.
                        case 1:
                            layout = R.layout.listview_schedule;
                        case 2:
                            if (layout == 0) layout = R.layout.listview_schedule_booked;
                            LvScheduleHolder holder;

                            if (view == null) {
                                view = LayoutInflater.from(getContext()).inflate(layout, null);
                                holder = new LvScheduleHolder(getActivity(), view);
                            } else {
                                // Recycled rows depend on the holder having been stored as the
                                // view's tag when the row was first created.
                                holder = (LvScheduleHolder) view.getTag();
                            }

                            Clazz clazz = (Clazz) getItem(i);
                            holder.tvDate.setText(Constants.DF_EEE_dd.format(clazz.start()));
                            holder.tvTime.setText(Constants.DF_HHmm.format(clazz.start()));
                            holder.tvClient.setText(clazz.name());

                            // The holder styles the row from three flags: booked (type 2),
                            // corporate build, and past start time.
                            holder.display(type == 2, isCorp, isPast);

                            break;
                        // Type 0 lands here. The item is the month title string built in
                        // reloadData.
                        default:
                            SectionViewHolder sectionHolder;
                            if (view == null) {
                                view = LayoutInflater.from(getContext()).inflate(R.layout.listview_section, null);
                                sectionHolder = new SectionViewHolder(view);
                            } else {
                                sectionHolder = (SectionViewHolder) view.getTag();
                            }
                            sectionHolder.tvTitle.setText(getItem(i).toString());
                    }

                    return view;
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Log.d(tag(), "onItemClick: "+i);
                    Object obj = adapterView.getItemAtPosition(i);
                    // Section headers are ignored. Only schedule rows navigate, passing the
                    // selected Schedule to the detail fragment.
                    if (obj instanceof Schedule) {
                        Schedule schedule = (Schedule) obj;
                        GroupClassDetailFragment fragment = new GroupClassDetailFragment();
                        fragment.setSchedule(schedule);
                        goNextFragment(fragment);
                    }
                }
            });
        }
    }

}
