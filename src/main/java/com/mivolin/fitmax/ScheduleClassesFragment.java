/*
 * Shows the group classes held on one chosen day, picked from a collapsible week/month calendar,
 * in a list where booked classes get their own row layout. The full schedule list arrives through
 * setSchedules and the day through setDate or a calendar tap. Either change clears the cached day
 * list and calls reloadListView, and the adapter then rebuilds that list lazily through
 * getCurrentSchedules. The handler runs two main-thread actions: message 1 stops the refresh
 * spinner, and message 2 flips the calendar between week and month while keeping the week flag in
 * step.
 */
package com.mivolin.fitmax;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.quavalor.widget.calendar.CollapseCalendarView;
import com.quavalor.widget.calendar.manager.CalendarManager;
import com.mivolin.fitmax.model.Schedule;
import com.mivolin.fitmax.util.Constants;
import com.mivolin.fitmax.util.Util;
import com.mivolin.fitmax.widget.AutoFind;
import com.mivolin.fitmax.widget.BaseFragment;
import com.mivolin.fitmax.widget.holder.LvScheduleHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;

public class ScheduleClassesFragment extends BaseFragment{
    public static final String TAG = ScheduleClassesFragment.class.getSimpleName();

    @AutoFind
    ListView listView;
    @AutoFind
    SwipeRefreshLayout swipeRefresh;
    @AutoFind
    CollapseCalendarView calendarView;
    @AutoFind
    View vSept;
    /**
     * Created in initViews. The handler's message 2 uses it, so that message must not be handled
     * before the views are initialised.
     */
    private CalendarManager calendarManager;

    /**
     * The day whose classes are listed. Both setDate and getCurrentSchedules replace a null value
     * with the current time.
     */
    Date date = new Date();

    /**
     * Tracks the calendar's mode. It starts true to match the WEEK state the calendar manager is
     * created with, and each message 2 flips it together with the calendar. The parent schedule
     * screen reads it to pick the week/month button icon.
     */
    public boolean week = true;

    /**
     * Full list as given to setSchedules. currentSchedules caches the selected day's subset, and
     * null there means it is recomputed on the next access.
     */
    List<Schedule> schedules;
    List<Schedule> currentSchedules;

    @Override
    protected int rootViewId() {
        return R.layout.fragment_schedule_classes;
    }

    @Override
    public void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initViews(inflater, container, savedInstanceState);

        // Inside ScheduleActivity the refresh is passed on as message 3 to that activity's
        // handler. Anywhere else nothing is reloaded, and the spinner is only stopped after two
        // seconds.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (getActivity() instanceof ScheduleActivity){
                    ((ScheduleActivity)getActivity()).handler.sendEmptyMessage(3);
                }else {
                    handler.sendEmptyMessageDelayed(1, 2000);
                }
            }
        });

        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.gc_list_divider));

        // Corporate accounts get a visible divider and a coloured separator view.
        if (httpClient().isCorp()){
            listView.setDivider(getResources().getDrawable(R.color.h666666));
            listView.setDividerHeight((int) getResources().getDimension(R.dimen.listview_divider_height));
            vSept.setBackgroundColor(getResources().getColor(R.color.h8e8e8e));
        }

        // Starts in week mode on today and can be browsed 20 years back and 20 years forward.
        calendarManager = new CalendarManager(LocalDate.now(), CalendarManager.State.WEEK, LocalDate.now().minusYears(20), LocalDate.now().plusYears(20));
        calendarManager.setCorp(httpClient().isCorp());
        calendarView.init(calendarManager);

        // Calendar taps go through setDate, which ignores a tap on the day already selected.
        calendarView.setDateSelectListener(new CollapseCalendarView.OnDateSelect() {
            @Override
            public void onDateSelected(LocalDate date) {
                setDate(date.toDate());
            }
        });
    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    swipeRefresh.setRefreshing(false);
                    break;
                case 2:
                    // The manager is toggled first and the view then re-laid out from its new
                    // state. The week flag follows so that readers see the mode now on screen.
                    calendarManager.toggleView();
                    calendarView.populateLayout();

                    week = !week;
                    break;
            }
        }
    };

    /**
     * Called whenever the schedules or the date change. It posts message 1 after one second so a
     * running refresh spinner stops, then drops the day cache. The first call that finds a
     * ListView installs the adapter and click listener. Later calls only notify the existing
     * adapter, whose methods call getCurrentSchedules and so rebuild the cache. Before the
     * ListView exists, only the spinner message is sent.
     */
    public void reloadListView(){
        handler.sendEmptyMessageDelayed(1, 1000);

        if (listView != null){
            currentSchedules = null;

            if (listView.getAdapter() instanceof BaseAdapter){
                ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
            }
            else {
                listView.setAdapter(new BaseAdapter() {
                    @Override
                    public int getCount() {
                        return getCurrentSchedules().size();
                    }

                    @Override
                    public Object getItem(int i) {
                        return getCurrentSchedules().get(i);
                    }

                    @Override
                    public long getItemId(int i) {
                        return getCurrentSchedules().get(i).rid;
                    }

                    // There are two row layouts: type 1 for a schedule with a booking attached,
                    // type 0 otherwise. getView inflates by type, so recycled rows always match
                    // their layout.
                    @Override
                    public int getViewTypeCount() {
                        return 2;
                    }

                    @Override
                    public int getItemViewType(int position) {
                        Schedule schedule = getCurrentSchedules().get(position);
                        if (schedule.booking != null)
                            return 1;
                        else
                            return 0;
                    }

                    @Override
                    public View getView(int i, View view, ViewGroup viewGroup) {

                        Schedule schedule = (Schedule) getItem(i);
                        boolean isPast = Util.isPast(schedule.start);
                        boolean isCorp = httpClient().isCorp();
                        int type = getItemViewType(i);
                        LvScheduleHolder holder;
                        // New rows get the layout for their type and a fresh holder. Recycled rows
                        // are expected to carry their holder as the view tag.
                        if (view == null){
                            int id = R.layout.listview_schedule;
                            if (type != 0) {
                                id = R.layout.listview_schedule_booked;
                            }
                            view = LayoutInflater.from(getContext()).inflate(id, null);
                            holder = new LvScheduleHolder(getActivity(), view);
                        }
                        else {
                            holder = (LvScheduleHolder) view.getTag();
                        }

                        // The list covers a single day, so the per-row date is hidden and only the
                        // start time is shown.
                        holder.tvDate.setVisibility(View.GONE);

                        holder.tvTime.setText(Constants.DF_hhmma.format(schedule.start()));

                        holder.tvClient.setText(schedule.name());
                        holder.tvTrainer.setText(String.format(getString(R.string.gc_with), schedule.trainerName()));
                        holder.display(type != 0, isCorp, isPast);

                        return view;
                    }
                });

                // Tapping a row opens the class detail page for that schedule.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        Schedule schedule = (Schedule) adapterView.getItemAtPosition(i);
                        GroupClassDetailFragment fragment = new GroupClassDetailFragment();
                        fragment.setSchedule(schedule);
                        goNextFragment(fragment);
                    }
                });
            }
        }
    }

    public List<Schedule> getSchedules() {
        return schedules;
    }

    /**
     * Setting an equal list again does not reload the view.
     */
    public void setSchedules(List<Schedule> schedules) {
        if (!Util.isEquals(this.schedules, schedules)){
            this.schedules = schedules;
            reloadListView();
        }
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        if (!Util.isEquals(this.date, date)){
            this.date = date;
            // A null date falls back to now. Because the equality check runs first, passing null
            // while a date is set still reloads, for today.
            if (this.date == null){
                this.date = new Date();
            }
            reloadListView();
        }
    }

    /**
     * Builds and caches the selected day's schedules on first access. The selected date and each
     * start time are both formatted as ddMMyyyy, so the time of day is ignored and schedules with
     * no start are left out. While schedules is still null it caches and returns an empty list,
     * which stays until reloadListView clears it.
     */
    public List<Schedule> getCurrentSchedules(){
        if (currentSchedules == null && schedules != null){
            if (date == null){
                date = new Date();
            }
            String day = Constants.DF_ddMMyyyy.format(date);
            currentSchedules = new ArrayList<>();
            for (Schedule schedule: schedules){
                if (schedule.start() != null){
                    String scheduleDay = Constants.DF_ddMMyyyy.format(schedule.start());
                    if (Util.isEquals(day, scheduleDay)){
                        currentSchedules.add(schedule);
                    }
                }
            }

            // Days before today are listed latest first
            final boolean isPastDate = Integer.valueOf(Util.dateString(new Date(), "yyyyMMdd")) > Integer.valueOf(Util.dateString(date, "yyyyMMdd"));
            // Sorts by start time, ascending for today and later days, and reversed when the
            // selected day is before today. For example, classes at 9:00 and 18:00 yesterday list
            // 18:00 first. The yyyyMMdd integers compare in calendar order because every part has
            // a fixed width.
            Collections.sort(currentSchedules, new Comparator<Schedule>() {
                @Override
                public int compare(Schedule o1, Schedule o2) {
                    if (o1.start() == null){
                        return 1;
                    }
                    if (o2.start() == null){
                        return 0;
                    }
                    int r = o1.start().compareTo(o2.start());
                    if (isPastDate)
                        r = 0 - r;
                    return r;
                }
            });
        }
        if (currentSchedules == null){
            currentSchedules = new ArrayList<>();
        }
        return currentSchedules;
    }
}
