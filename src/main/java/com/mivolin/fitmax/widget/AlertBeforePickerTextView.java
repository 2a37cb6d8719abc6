/*
 * Fills its picker through setRows from PickerDialogTextView, with one row per value in MINUTES
 * and in that order, whichever constructor is used.
 */
package com.mivolin.fitmax.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.mivolin.fitmax.model.Row;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks how many minutes before an appointment its reminder comes; -1 is no reminder.
 */
public class AlertBeforePickerTextView extends PickerDialogTextView<AlertBeforePickerTextView.AlertBefore, Integer> {

    /**
     * Values in minutes, where 60 is an hour and 1440 a day.
     */
    static final int[] MINUTES = {-1, 5, 15, 30, 60, 120, 1440};

    public static class AlertBefore implements Row<Integer> {
        final int minutes;

        AlertBefore(int minutes) {
            this.minutes = minutes;
        }

        @Override
        public String rowText() {
            // Any negative value, such as the -1 entry, is the no-reminder row.
            if (minutes < 0) return "None";
            // Whole days are tested before whole hours, so 1440 gives "1 day before" rather than
            // "24 hours before", and 120 gives "2 hours before".
            if (minutes % 1440 == 0) return minutes / 1440 + " day before";
            if (minutes % 60 == 0) return minutes / 60 + (minutes == 60 ? " hour before" : " hours before");
            return minutes + " minutes before";
        }

        @Override
        public Integer rowValue() {
            return minutes;
        }
    }

    public AlertBeforePickerTextView(Context context) {
        super(context);
        initData();
    }

    public AlertBeforePickerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData();
    }

    private void initData() {
        List<AlertBefore> rows = new ArrayList<>();
        for (int m : MINUTES) rows.add(new AlertBefore(m));
        setRows(rows);
    }
}
