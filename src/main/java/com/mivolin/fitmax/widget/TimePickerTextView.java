/*
 * Text view that opens a 24-hour time picker on tap and shows the chosen time, formatted from a
 * Calendar. A single TimePickerDialog is built in init and reused. setCalendar keeps the dialog in
 * step through updateDialog, and a picked time writes hour and minute into the calendar and
 * reformats the text. The text is empty while no calendar is set, and taps are ignored while
 * readOnly is true.
 */
package com.mivolin.fitmax.widget;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimePickerTextView extends TextView {

    /**
     * Null means no time chosen. It holds the very instance passed to setCalendar, so picking a
     * time changes that caller's object in place.
     */
    Calendar calendar;

    boolean readOnly;

    String dateFormat;

    TimePickerDialog timePickerDialog;

    public TimePickerTextView(Context context) {
        super(context);
        // Default pattern; getDateFormat only falls back to dd/MM/yyyy if the pattern is later set
        // to null.
        dateFormat = "HH:mm";
        init();
    }

    public TimePickerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dateFormat = "HH:mm";
        init();
    }

    public TimePickerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dateFormat = "HH:mm";
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TimePickerTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        dateFormat = "HH:mm";
        init();
    }

    /**
     * Seeds the picker with the current calendar's hour and minute, or with the current time when
     * none is set.
     */
    private void buildDialog() {
        Calendar now = Calendar.getInstance();
        if (calendar != null) {
            now = calendar;
        }
        timePickerDialog = new TimePickerDialog(this.getContext(), AlertDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // With no calendar yet, the picked time lands on today's date and keeps the
                // current seconds; for example, picking 14 and 5 on an empty view yields today at
                // 14:05.
                if (calendar == null) {
                    calendar = Calendar.getInstance();
                }
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                updateText();
            }
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
    }

    private void init() {
        // Runs from every constructor after dateFormat is assigned, so the dialog exists before
        // any click can reach it.
        calendar = null;
        buildDialog();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!readOnly) {
                    timePickerDialog.show();
                }
            }
        });
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public void setCalendar(Calendar calendar) {
        // Reference comparison: passing the same instance again, even after changing it, refreshes
        // neither the dialog nor the text.
        if (this.calendar != calendar) {
            this.calendar = calendar;
            updateDialog();
            updateText();
        }
    }

    public Date getDate() {
        return calendar == null ? null : calendar.getTime();
    }

    public void setDate(Date date) {
        if (date == null) {
            setCalendar(null);
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            setCalendar(calendar);
        }
    }

    public String getDateFormat() {
        if (dateFormat == null) {
            dateFormat = "dd/MM/yyyy";
        }
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
        updateText();
    }

    private void updateDialog() {
        Calendar now = Calendar.getInstance();
        if (calendar != null) {
            now = calendar;
        }
        timePickerDialog.updateTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
    }

    private void updateText() {
        Date date = getDate();
        if (date == null) {
            setText("");
        } else {
            // A new formatter is built on each update from the current pattern; with HH:mm, a
            // calendar at 14:05 shows as 14:05 and its date part is not shown.
            DateFormat df = new SimpleDateFormat(getDateFormat());
            setText(df.format(date));
        }
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }
}
