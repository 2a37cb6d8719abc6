/*
 * Loads the member's personal-training appointments from the server and lists them under a week
 * calendar, filtered by the day the user picks. reloadData fetches the list into ptClazzs and
 * calls reloadListView. reloadListView clears the cached currentPTs and then either notifies the
 * adapter or installs it once. The adapter reads every row through getCurrentPTs, which rebuilds
 * the filtered and sorted cache from ptClazzs and date. Picking a day goes through setDate, and
 * tapping a row opens the appointment's detail screen.
 */
package com.mivolin.fitmax;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quavalor.widget.calendar.CollapseCalendarView;
import com.quavalor.widget.calendar.manager.CalendarManager;
import com.mivolin.fitmax.model.PTClazz;
import com.mivolin.fitmax.util.Constants;
import com.mivolin.fitmax.util.RespJSON;
import com.mivolin.fitmax.util.Util;
import com.mivolin.fitmax.widget.AutoFind;
import com.mivolin.fitmax.widget.BaseFragment;
import com.mivolin.fitmax.widget.CircleImageView;
import com.mivolin.fitmax.widget.ViewHolder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDate;

public class ScheduleMyappointmentFragment extends BaseFragment {
    public static final String TAG = ScheduleMyappointmentFragment.class.getSimpleName();
    /**
     * DF gives the date text of each row. TF gives the time range, such as "09:00 - 10:00".
     */
    static final DateFormat DF = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
    static final DateFormat TF = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

    @AutoFind
    ListView listView;
    /**
     * Holds every appointment from the last successful fetch, or a list passed to setPtClazzs. It
     * stays null until one of them arrives, and until then the list view is not filled.
     */
    private List<PTClazz> ptClazzs;
    @AutoFind
    CollapseCalendarView calendarView;
    private CalendarManager calendarManager;

    /**
     * The day picked on the calendar. Null means no day is picked, and the list then shows every
     * appointment from today onward.
     */
    private Date date;
    /**
     * Caches the rows for the current date. Null marks it stale, and getCurrentPTs rebuilds it on
     * the next read.
     */
    private List<PTClazz> currentPTs;

    @Override
    protected int rootViewId() {
        return R.layout.fragment_schedule_myappointment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // reloadData sends no request while listView is null.
        reloadData();
        return rootView;
    }

    @Override
    public void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initViews(inflater, container, savedInstanceState);
        updateCalendarTitle();
        // In corp mode the list gets a coloured divider with the dimension-based height.
        if(httpClient().isCorp()) {
            listView.setDivider(getResources().getDrawable(R.color.h666666));
            listView.setDividerHeight((int) getResources().getDimension(R.dimen.listview_divider_height));
        }
        // The calendar opens on today in week view, and its range runs twenty years either side of
        // today.
        calendarManager = new CalendarManager(LocalDate.now(), CalendarManager.State.WEEK, LocalDate.now().minusYears(20), LocalDate.now().plusYears(20));
        calendarManager.setCorp(httpClient().isCorp());
        calendarView.init(calendarManager);
        // Each pick goes through setDate, so tapping the day that is already selected does not
        // refresh the list.
        calendarView.setDateSelectListener(new CollapseCalendarView.OnDateSelect() {
            @Override
            public void onDateSelected(LocalDate date) {
                setDate(date.toDate());
            }
        });
    }

    public void reloadData()
    {
        if(listView != null)
        {
            httpClient().pt_class_list(null, httpClient().new HttpClientHandler(){
                @Override
                public void onSuccess(RespJSON resp) {
                    JSONArray array = resp.apiList();
                    // A response with no array leaves the old data and the list untouched. Null
                    // entries inside the array are skipped.
                    if(array != null) {
                        // Builds a new list instead of appending, so each successful fetch
                        // replaces the earlier data in full.
                        ptClazzs = new ArrayList<>();
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject json = array.getJSONObject(i);
                            if(json != null) {
                                PTClazz pt = new PTClazz(json);
                                ptClazzs.add(pt);
                            }
                        }
                        reloadListView();
                    }
                }
            });
        }
    }

    public void reloadListView()
    {
        // Does nothing until both the view and the data exist.
        if(listView != null && ptClazzs != null)
        {
            updateCalendarTitle();
            // Drops the cached rows so the adapter's next read filters again with the current date
            // and data.
            currentPTs = null;
            // After the first call the adapter already exists and reads through getCurrentPTs, so
            // a notify is enough. The adapter and the click listener are installed only once.
            if(listView.getAdapter() instanceof BaseAdapter)
            {
                ((BaseAdapter)listView.getAdapter())
                        .notifyDataSetChanged();
            }else{
                listView.setAdapter(new android.widget.BaseAdapter(){
                    @Override
                    public int getCount() {
                        return getCurrentPTs().size();
                    }

                    @Override
                    public Object getItem(int position) {
                        return getCurrentPTs().get(position);
                    }

                    @Override
                    public long getItemId(int position) {
                        // The row id is the appointment's rid as an int.
                        return getCurrentPTs().get(position).rid.intValue();
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        Holder holder;
                        // A recycled row is read back from its tag as the Holder that was made
                        // when the row was inflated.
                        if (convertView == null) {
                            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listview_pt, null);
                            holder = new Holder(convertView);
                        } else {
                            holder = (Holder) convertView.getTag();
                        }

                        PTClazz pt = (PTClazz) getItem(position);
                        if(pt.client != null)
                            holder.tvName.setText(pt.client.realmGet$fullname());
                        else
                            holder.tvName.setText("");
                        String date = "";
                        String time = "";
                        // With no start, date and time stay blank. With a start and no end, only
                        // the start time shows, such as "09:00".
                        if(pt.start() != null){
                            date = DF.format(pt.start());
                            if(pt.end() != null)
                                time = TF.format(pt.start()) + " - " + TF.format(pt.end());
                            else
                                time = TF.format(pt.start());
                        }
                        holder.tvDate.setText(String.format(getString(R.string.pt_date), date));
                        holder.tvTime.setText(String.format(getString(R.string.pt_time), time));
                        displayImage(pt.thumb(), holder.ivPhoto);
                        return convertView;
                    }
                });
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The item comes from the adapter, so it is the same object getCurrentPTs
                        // returned at that position.
                        Object item = parent.getItemAtPosition(position);
                        if(item instanceof PTClazz) {
                            PTClazz pt = (PTClazz) item;
                            AppointmentDetailFragment fragment = new AppointmentDetailFragment();
                            fragment.setPtClazz(pt);
                            goNextFragment(fragment);
                        }
                    }
                });
            }
        }
    }

    public List<PTClazz> getCurrentPTs() {
        // Recomputes only when the cache is stale. It returns null if no data has loaded yet.
        if(currentPTs == null && ptClazzs != null)
        {
            // With no day picked, it keeps the appointments whose start day is today or later.
            // Appointments without a start are dropped.
            if(date == null) {
                currentPTs = new ArrayList<>();
                // year-first strings so that string order matches date order
                String currentDate = Util.dateString(new Date(), "yyyyMMdd");
                for (final PTClazz schedule : ptClazzs) {
                    if (schedule.start() != null) {
                        String scheduleDate = Util.dateString(schedule.start(), "yyyyMMdd");
                        if(scheduleDate.compareTo(currentDate) >= 0)
                            currentPTs.add(schedule);
                    }
                }
            }else{
                // With a day picked, it keeps only appointments whose day-month-year text equals
                // the picked day's text. Time of day is ignored.
                currentPTs = new ArrayList<>();
                String currentDate = Constants.DF_ddMMyyyy.format(date);
                for (final PTClazz schedule : ptClazzs) {
                    if (schedule.start() != null) {
                        String scheduleDate = Constants.DF_ddMMyyyy.format(schedule.start());
                        if(Util.isEquals(currentDate, scheduleDate))
                            currentPTs.add(schedule);
                    }
                }
            }

            // isPastDate is true only when a picked day lies before today. It is false when no day
            // is picked.
            final int today = Integer.valueOf(Util.dateString(new Date(), "yyyyMMdd"));
            final boolean isPastDate = date != null && Integer.valueOf(Util.dateString(date, "yyyyMMdd")) < today;

            Collections.sort(currentPTs, new Comparator<PTClazz>() {
                @Override
                public int compare(PTClazz o1, PTClazz o2) {
                    // Both filters drop items without a start, so the null branches are never
                    // reached for lists built here.
                    int result = 0;
                    if(o1.start() == null)
                        result = 1;
                    else if(o2.start() == null)
                        result = 0;
                    else {
                        // For starts at 09:00 and 11:00 the result is negative, so 09:00 comes
                        // first. On a past day the sign flips and 11:00 is listed first.
                        result = o1.start().compareTo(o2.start());
                        if(isPastDate)
                            result = 0 - result;
                    }
                    return result;
                }
            });
        }
        return currentPTs;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        // Refreshes only when Util.isEquals reports a different date.
        if(!Util.isEquals(this.date, date))
        {
            this.date = date;
            updateCalendarTitle();
            reloadListView();
        }
    }

    private void updateCalendarTitle()
    {
    }

    public List<PTClazz> getPtClazzs() {
        return ptClazzs;
    }

    public void setPtClazzs(List<PTClazz> ptClazzs) {
        // Replaces the data and refreshes only when Util.isEquals reports a different list.
        if(!Util.isEquals(this.ptClazzs, ptClazzs))
        {
            this.ptClazzs = ptClazzs;
            reloadListView();
        }
    }

    /**
     * Holds the widgets of one listview_pt row. It is made once per inflated row and reused
     * through the row's tag.
     */
    final class Holder extends ViewHolder {
        @AutoFind
        CircleImageView ivPhoto;
        @AutoFind
        TextView tvName;
        @AutoFind
        TextView tvDate;
        @AutoFind
        TextView tvTime;

        public Holder(View contentView) {
            super(contentView);
        }
    }
}
