package com.quavalor.widget.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.quavalor.widget.calendar.manager.CalendarManager;

import org.joda.time.LocalDate;

public class CollapseCalendarView extends LinearLayout {

    public interface OnDateSelect {
        void onDateSelected(LocalDate date);
    }

    private CalendarManager manager;
    private OnDateSelect listener;

    public CollapseCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(CalendarManager manager) {
        this.manager = manager;
    }

    public void setDateSelectListener(OnDateSelect listener) {
        this.listener = listener;
    }

    public void populateLayout() {
    }
}
