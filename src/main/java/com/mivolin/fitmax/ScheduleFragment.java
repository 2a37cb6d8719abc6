/*
 * Hosts the schedule screen as two tabs whose content depends on whether httpClient().getTrainer()
 * returns a trainer. With a trainer, the tabs are appointments and clients, and the title-bar
 * button opens a menu for a new appointment or finished session, or adds a client. Without one,
 * the tabs are bookings and classes, and the button opens past schedules or toggles the classes
 * calendar between week and month. In that second case, reloadGCData loads one schedule response
 * and splits it: class and PT bookings go to the bookings page, and schedules with their matching
 * bookings attached go to the classes page.
 */
package com.mivolin.fitmax;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivolin.fitmax.model.Clazz;
import com.mivolin.fitmax.model.ClazzBooking;
import com.mivolin.fitmax.model.PTClazz;
import com.mivolin.fitmax.model.Schedule;
import com.mivolin.fitmax.util.RespJSON;
import com.mivolin.fitmax.widget.AutoFind;
import com.mivolin.fitmax.widget.BaseFragment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ScheduleFragment extends BaseFragment {
    private static final String TAG = ScheduleFragment.class.getSimpleName();

    @AutoFind
    public TabLayout tabLayout;
    @AutoFind
    private ViewPager viewPager;

    private List<String> titles;
    private List<Fragment> pages;

    /**
     * Only the pair of pages for the active mode is created. The other two stay null, and later
     * code checks them for null before use.
     */
    ScheduleMyappointmentFragment myappointmentFragment;
    ScheduleClientFragment clientFragment;
    ScheduleClassesFragment classesFragment;
    ScheduleMybookingFragment mybookingFragment;

    @Override
    protected int rootViewId() {
        return R.layout.fragment_schedule;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before super.onCreateView runs.
        showCorpLogo = true;
        super.onCreateView(inflater, container, savedInstanceState);

        setTitle(getString(R.string.title_schedule));

        // Only the non-trainer pages use group-class data. reloadGCData also does nothing unless
        // initViews has already created the bookings or classes page.
        if (httpClient().getTrainer() == null){
            reloadGCData();
        }

        return rootView;
    }

    @Override
    public void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initViews(inflater, container, savedInstanceState);

        // pages and titles are parallel lists: index i in each describes tab i, and the pager
        // adapter reads both by position.
        pages = new ArrayList<>();
        titles = new ArrayList<>();

        if (httpClient().getTrainer() != null){
            myappointmentFragment = new ScheduleMyappointmentFragment();
            pages.add(myappointmentFragment);
            titles.add(getString(R.string.title_schedule));

            clientFragment = new ScheduleClientFragment();
            clientFragment.setHideTitlebar(true);
            pages.add(clientFragment);
            titles.add(getString(R.string.pt_client));

            btnFun.setVisibility(View.VISIBLE);
            btnFun.setBackgroundResource(R.drawable.icon_addnew);
            btnFun.setContentDescription(getString(R.string.sc_add));

            btnFun.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Page 0 is the appointments tab and page 1 the clients tab, so the button
                    // either offers the new-entry menu or opens a blank client form.
                    if (viewPager != null){
                        if (viewPager.getCurrentItem() == 0){
                            popMenu(view);
                        }
                        else {
                            addClient();
                        }
                    }
                }
            });
        }
        else {

            // Non-trainer button. It starts on page 0 with the past-schedule icon, and
            // onTabSelected swaps the icon as tabs change.
            btnFun.setVisibility(View.VISIBLE);
            btnFun.setImageResource(R.drawable.icon_past);
            btnFun.setContentDescription(getString(R.string.sc_past_schedule));

            mybookingFragment = new ScheduleMybookingFragment();
            pages.add(mybookingFragment);
            titles.add(getString(R.string.gc_my_booking));

            classesFragment = new ScheduleClassesFragment();
            pages.add(classesFragment);
            titles.add(getString(R.string.gc_classes));

            btnFun.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // On the classes tab, the icon is chosen from the week flag before message 2
                    // flips it, so it shows the mode being switched to. For example, with week
                    // true the month-view calendar icon is set, and the handler then sets week to
                    // false. This matches what onTabSelected shows for the new state.
                    if (viewPager.getCurrentItem() == 0) {
                        pastSchedule();
                    }
                    else if (classesFragment != null){
                        if (classesFragment.week){
                            btnFun.setImageResource(R.drawable.icon_calendar);
                            btnFun.setContentDescription(getString(R.string.sc_month_view));
                        }
                        else {
                            btnFun.setImageResource(R.drawable.icon_weekly_calendar);
                            btnFun.setContentDescription(getString(R.string.sc_week_view));
                        }
                        classesFragment.handler.sendEmptyMessage(2);
                    }
                }
            });
        }

        // The pager reuses the fragments already in pages instead of creating new ones.
        viewPager.setAdapter(new FragmentPagerAdapter(getFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        tabLayout.setupWithViewPager(viewPager);
        // Keeps the button in step with the selected tab, only in the non-trainer layout. Tab 1
        // gets the icon for the calendar's current mode and tab 0 the past-schedule icon. In
        // trainer mode the click handler alone picks the action.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (httpClient().getTrainer() == null){
                    btnFun.setVisibility(View.VISIBLE);
                    if (tab.getPosition() == 1){
                        if (classesFragment != null && classesFragment.week){
                            btnFun.setImageResource(R.drawable.icon_weekly_calendar);
                            btnFun.setContentDescription(getString(R.string.sc_week_view));
                        }
                        else {
                            btnFun.setImageResource(R.drawable.icon_calendar);
                            btnFun.setContentDescription(getString(R.string.sc_month_view));
                        }
                    }
                    else {
                        btnFun.setImageResource(R.drawable.icon_past);
                        btnFun.setContentDescription(getString(R.string.sc_past_schedule));
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        if (httpClient().isCorp()) {
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.h787878));
            tabLayout.setBackgroundColor(getResources().getColor(R.color.h999999));
            tabLayout.setTabTextColors(getResources().getColor(R.color.h555555), getResources().getColor(R.color.white));
        }
    }

    /**
     * Calls setOptionalIconsVisible on the support MenuBuilder by reflection so popup menu items
     * show their icons. If the menu is not that class or the lookup fails, the exception is
     * printed and the icons stay hidden.
     */
    private void setIconEnable(Menu menu, boolean enable)
    {
        try
        {
            Class<?> clazz = Class.forName("android.support.v7.view.menu.MenuBuilder");
            Method m = clazz.getDeclaredMethod("setOptionalIconsVisible", boolean.class);
            m.setAccessible(true);

            //MenuBuilder实现Menu接口，创建菜单时，传进来的menu其实就是MenuBuilder对象(java的多态特征)
            m.invoke(menu, enable);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    void popMenu(View view){

        PopupMenu popupMenu = new PopupMenu(getActivity(), view);

        popupMenu.getMenuInflater().inflate(R.menu.new_appointment_menu, popupMenu.getMenu());

        setIconEnable(popupMenu.getMenu(), true);

        //注册菜单项点击事件
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                // Menu ids other than these two do nothing.
                switch (menuItem.getItemId()) {
                    case R.id.newAppointment:
                        addAppointment();
                        break;
                    case R.id.newFinishedSession:
                        addFinishedSession();
                        break;
                }
                return false;
            }
        });
        //显示
        popupMenu.show();
    }

    void addAppointment(){
        NewAppointmentFragment fragment = new NewAppointmentFragment();
        goNextFragment(fragment);
    }

    void addFinishedSession(){
        AddFinishedSessionFragment fragment = new AddFinishedSessionFragment();

        goNextFragment(fragment);
    }

    void addClient(){
        ClientDetailFragment fragment = new ClientDetailFragment();

        goNextFragment(fragment);
    }

    /**
     * Fetches group-class data and feeds both non-trainer pages from one response. The request is
     * only sent when at least one of those pages exists.
     */
    public void reloadGCData(){

        if (mybookingFragment != null ||classesFragment != null) {

            httpClient().schedule_list(httpClient().new HttpClientHandler() {
                @Override
                public void onSuccess(RespJSON resp) {
                    // Bookings from "clazzes" and PT classes from "ptclazzes" are collected into
                    // one list, in that order. Null entries are skipped, and a missing array adds
                    // nothing. The bookings page receives the whole combined list.
                    List<Clazz> clazzs = new ArrayList<>();
                    JSONArray bookings = resp.getJSONArray("clazzes");
                    if (bookings != null) {
                        for (int i = 0; i < bookings.size(); i++) {
                            JSONObject json = bookings.getJSONObject(i);
                            if (json != null) {
                                ClazzBooking booking = new ClazzBooking(json);
                                clazzs.add(booking);
                            }
                        }
                    }

                    JSONArray ptclazzs = resp.getJSONArray("ptclazzes");
                    if (ptclazzs != null) {
                        for (int i = 0; i < ptclazzs.size(); i++) {
                            JSONObject json = ptclazzs.getJSONObject(i);
                            if (json != null) {
                                PTClazz ptClazz = new PTClazz(json);
                                clazzs.add(ptClazz);
                            }
                        }
                    }

                    if (mybookingFragment != null){
                        mybookingFragment.setListData(clazzs);
                    }

                    // Each schedule from the main list gets the first ClazzBooking whose schedule
                    // rid equals its own, and PT classes are skipped in this search. An attached
                    // booking makes the classes list use the booked row layout. If the main list
                    // is null, the classes page keeps its previous schedules.
                    JSONArray scheduleArray = resp.apiList();
                    if (scheduleArray != null) {
                        List<Schedule> schedules = new ArrayList<>();
                        for (int i = 0; i < scheduleArray.size(); i++) {
                            JSONObject json = scheduleArray.getJSONObject(i);
                            if (json != null) {
                                Schedule schedule = new Schedule(json);
                                for (Clazz clazzItem: clazzs){
                                    if (!(clazzItem instanceof ClazzBooking)){
                                        continue;
                                    }
                                    ClazzBooking booking = (ClazzBooking) clazzItem;
                                    if (booking.schedule != null && booking.schedule.rid.equals(schedule.rid)){
                                        schedule.booking = booking;
                                        break;
                                    }
                                }

                                schedules.add(schedule);
                            }
                        }

                        if (classesFragment != null){
                            classesFragment.setSchedules(schedules);
                        }
                    }
                }
            });
        }
    }

    void pastSchedule(){
        PastScheduleFragment fragment = new PastScheduleFragment();

        goNextFragment(fragment);
    }
}
