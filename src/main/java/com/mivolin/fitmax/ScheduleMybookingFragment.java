/*
 * Shows the user's booked classes in a list with pull-to-refresh, grouped under month headers.
 * setListData sorts the classes by start time, puts a "MMMM yyyy" header string before the first
 * class of each month, and puts strings and classes together in data. On first use it installs an
 * adapter with three view types that reads data directly. A pull sends message 3 to
 * ScheduleActivity's handler when that activity hosts the fragment. Otherwise it just hides the
 * spinner after two seconds through the local handler's message 1, which setListData also sends.
 * Tapping a booking or a PT appointment opens its detail screen.
 */
package com.mivolin.fitmax;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.mivolin.fitmax.model.Clazz;
import com.mivolin.fitmax.model.ClazzBooking;
import com.mivolin.fitmax.model.PTClazz;
import com.mivolin.fitmax.util.Constants;
import com.mivolin.fitmax.util.Util;
import com.mivolin.fitmax.widget.AutoFind;
import com.mivolin.fitmax.widget.BaseFragment;
import com.mivolin.fitmax.widget.SectionViewHolder;
import com.mivolin.fitmax.widget.holder.LvScheduleHolder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ScheduleMybookingFragment extends BaseFragment {
    private static final String TAG = ScheduleMybookingFragment.class.getSimpleName();

    @AutoFind
    SwipeRefreshLayout swipeRefresh;

    @AutoFind
    ListView listView;

    /**
     * Mixes String month headers with class items in display order. It is rebuilt on each
     * setListData call.
     */
    List data;

    @Override
    protected int rootViewId() {
        return R.layout.fragment_schedule_mybooking;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initViews(inflater, container, savedInstanceState);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Message 3 goes to the host activity's handler. Any other host gets only a
                // delayed message 1, which stops the spinner.
                if(getActivity() instanceof ScheduleActivity)
                    ((ScheduleActivity)getActivity())
                            .handler.sendEmptyMessage(3);
                else
                    handler.sendEmptyMessageDelayed(1, 2000);
            }
        });
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.gc_list_divider));
        if(httpClient().isCorp()) {
            listView.setDivider(getResources().getDrawable(R.color.h666666));
            listView.setDividerHeight((int) getResources().getDimension(R.dimen.listview_divider_height));
        }
    }

    public void setListData(List<Clazz> clazzs)
    {
        // This is queued before the null checks, so the spinner stops one second later even when
        // no data or view is there.
        handler.sendEmptyMessageDelayed(1, 1000);
        if(listView != null && clazzs != null)
        {
            // The adapter reads the field data on every call, so after this assignment a notify
            // shows the new list.
            data = new ArrayList();
            if(!clazzs.isEmpty()){
                // Sorts the caller's list in place, earliest first. Items with no start go last,
                // and two such items count as equal.
                Collections.sort(clazzs, new Comparator<Clazz>() {
                    @Override
                    public int compare(Clazz o1, Clazz o2) {
                        if(o1.start() == null)
                            return o2.start() == null ? 0 : 1;
                        else if(o2.start() == null)
                            return -1;
                        return o1.start().compareTo(o2.start());
                    }
                });

                final DateFormat df = new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH);
                // Because the list is sorted, each month header is added once, just before that
                // month's first class. Two March classes and one April class give: March header,
                // class, class, April header, class. Classes with no start are left out.
                Set<String> months = new HashSet<>();
                for (Clazz clazz: clazzs){
                    if(clazz.start() != null){
                        String month = df.format(clazz.start());
                        if(!months.contains(month)){
                            months.add(month);
                            data.add(month);
                        }
                        data.add(clazz);
                    }
                }
            }

            Log.d(TAG, "setListData: " + data.size());

            if(listView.getAdapter() instanceof BaseAdapter)
            {
                ((BaseAdapter)listView.getAdapter())
                        .notifyDataSetChanged();
            }else{
                listView.setAdapter(new android.widget.BaseAdapter(){
                    @Override
                    public int getCount() {
                        return data.size();
                    }

                    @Override
                    public Object getItem(int position) {
                        return data.get(position);
                    }

                    @Override
                    public long getItemId(int position) {
                        // Ids are list positions, so they change whenever headers or classes are
                        // inserted.
                        return position;
                    }

                    @Override
                    public int getViewTypeCount() {
                        // Type 0 is a header string, 2 is a ClazzBooking, and 1 is any other item.
                        // Separate types keep a recycled view matched to its layout.
                        return 3;
                    }

                    @Override
                    public int getItemViewType(int position) {
                        Object object = getItem(position);
                        if(object instanceof String)
                            return 0;
                        else if(object instanceof ClazzBooking)
                            return 2;
                        return 1;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        boolean corp = httpClient().isCorp();
                        boolean past = false;
                        Object item = getItem(position);
                        // The past flag is worked out only for class items. Headers keep false.
                        if(item instanceof Clazz)
                            past = Util.isPast(((Clazz)item).start());
                        int itemType = getItemViewType(position);
                        int convertViewId = 0;
                        switch (itemType) {
                            // Case 1 falls through into case 2 on purpose. Type 1 keeps
                            // listview_schedule_booked, and type 2 arrives with 0 and takes
                            // listview_schedule. Both then share the same binding.
                            case 1:
                                convertViewId = R.layout.listview_schedule_booked;
                            case 2: {
                                convertViewId = (convertViewId == 0 ? R.layout.listview_schedule : convertViewId);
                                LvScheduleHolder holder;
                                if(convertView == null) {
                                    convertView = LayoutInflater.from(getContext()).inflate(convertViewId, null);
                                    holder = new LvScheduleHolder(getActivity(), convertView);
                                } else {
                                    holder = (LvScheduleHolder) convertView.getTag();
                                }

                                // Every non-header item is cast to Clazz here. Its start is
                                // non-null because only started classes were added to data.
                                Clazz clazz = (Clazz) getItem(position);
                                holder.tvDate.setText(Constants.DF_EEE_dd.format(clazz.start()));
                                holder.tvTime.setText(Constants.DF_hhmma.format(clazz.start()));
                                holder.tvClient.setText(clazz.name());
                                holder.tvTrainer.setText(String.format(getString(R.string.gc_with), clazz.trainerName()));

                                // Tells the holder whether this is a type-1 row, whether corp mode
                                // is on, and whether the class has already started.
                                holder.display(itemType == 1, corp, past);
                                break;
                            }
                            default: {
                                SectionViewHolder holder;

                                if (convertView == null) {
                                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.listview_section, null);
                                    holder = new SectionViewHolder(convertView);
                                } else {
                                    holder = (SectionViewHolder) convertView.getTag();
                                }

                                // A header's text is its month string.
                                holder.tvTitle.setText(getItem(position).toString());
                                break;
                            }
                        }
                        return convertView;
                    }
                });
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Log.d(TAG, "onItemClick: " + position);
                        Object item = parent.getItemAtPosition(position);
                        // Before handing the schedule to the detail screen, it links the booking
                        // back onto the schedule. Bookings with no schedule are ignored, and so
                        // are taps on headers and on other class items.
                        if(item instanceof ClazzBooking) {
                            ClazzBooking booking = (ClazzBooking) item;
                            if(booking.schedule != null) {
                                booking.schedule.booking = booking;
                                GroupClassDetailFragment fragment = new GroupClassDetailFragment();
                                fragment.setSchedule(booking.schedule);
                                goNextFragment(fragment);
                            }
                        }
                        else if(item instanceof PTClazz) {
                            PTClazz ptClazz = (PTClazz) item;
                            AppointmentDetailFragment fragment = new AppointmentDetailFragment();
                            fragment.setPtClazz(ptClazz);
                            goNextFragment(fragment);
                        }
                    }
                });
            }
        }
    }

    /**
     * Only message 1 is handled, and it stops the refresh spinner. Other codes are ignored.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    swipeRefresh.setRefreshing(false);
                    break;
            }
        }
    };
}
