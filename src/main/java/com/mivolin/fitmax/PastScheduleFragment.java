/*
 * Fetches the member's past group classes and PT sessions with past_schedule_list, merges them
 * into one list of Clazz and hands it to the inherited list display. A fetch runs once when the
 * view is created and again on every swipe-to-refresh. The parent class owns the layout, the
 * swipeRefresh widget and setListData.
 */
package com.mivolin.fitmax;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.mivolin.fitmax.model.Clazz;
import com.mivolin.fitmax.model.ClazzBooking;
import com.mivolin.fitmax.model.PTClazz;
import com.mivolin.fitmax.util.RespJSON;
import com.mivolin.fitmax.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * The member's past classes and PT sessions (past_schedule_list), listed by month as in My booking.
 */
public class PastScheduleFragment extends ScheduleMybookingFragment {
    private static final String TAG = PastScheduleFragment.class.getSimpleName();

    @Override
    protected int rootViewId() {
        return R.layout.fragment_past_schedule;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView, returned below in place of this call's result, is expected to be set by the
        // base class here.
        super.onCreateView(inflater, container, savedInstanceState);
        setTitle(R.string.sc_past_schedule);
        reloadData();
        return rootView;
    }

    @Override
    public void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initViews(inflater, container, savedInstanceState);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadData();
            }
        });
    }

    /**
     * Class bookings come first, then PT sessions. A missing "clazzes" or "ptclazzes" array counts
     * as empty because each loop condition tests for null. Example: 3 clazzes and 2 ptclazzes give
     * a list of 5 with the bookings at indexes 0 to 2, and the log shows "past: 5".
     */
    void reloadData() {
        httpClient().past_schedule_list(httpClient().new HttpClientHandler() {
            @Override
            public void onSuccess(RespJSON resp) {
                List<Clazz> clazzs = new ArrayList<>();
                JSONArray bookings = resp.getJSONArray("clazzes");
                for (int i = 0; bookings != null && i < bookings.size(); i++) {
                    clazzs.add(new ClazzBooking(bookings.getJSONObject(i)));
                }
                JSONArray ptclazzs = resp.getJSONArray("ptclazzes");
                for (int i = 0; ptclazzs != null && i < ptclazzs.size(); i++) {
                    clazzs.add(new PTClazz(ptclazzs.getJSONObject(i)));
                }
                Util.logD(TAG, "past: " + clazzs.size());
                setListData(clazzs);
            }
        });
    }
}
