/*
 * Shows a date as text and, when tapped and not read-only, opens a date picker whose choice
 * becomes the shown date. The calendar field holds the value. The picker's callback, setCalendar
 * and setDate write it. updateText formats it into the text, and updateDialog moves the picker to
 * it. A null calendar shows empty text, and the picker then opens on the current date.
 */
package com.mivolin.fitmax.widget;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatePickerTextView extends TextView {

    /**
     * Null until a date is set or picked. setCalendar keeps the caller's own object, and a later
     * pick then changes that same object in place.
     */
    Calendar calendar;

    /**
     * Only blocks the tap that opens the picker; setCalendar and setDate still change the text.
     */
    boolean readOnly;

    String dateFormat;

    DatePickerDialog datePickerDialog;

    public DatePickerTextView(Context context) {
        super(context);
        init();
    }

    public DatePickerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DatePickerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Built once, from init; later changes reach the dialog through updateDialog, not by
     * rebuilding it.
     */
    private void buildDialog() {
        Calendar now = Calendar.getInstance();
        if (calendar != null) {
            now = calendar;
        }
        datePickerDialog = new DatePickerDialog(this.getContext(), AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                if (calendar == null) {
                    calendar = Calendar.getInstance();
                }
                // month is 0-based as in Calendar, so it passes straight through. Only year, month
                // and day change; the time-of-day fields of an existing calendar are kept.
                calendar.set(year, month, dayOfMonth);
                updateText();
            }
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
    }

    private void init() {
        // Cleared before buildDialog so the picker starts on the current date.
        calendar = null;
        buildDialog();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!readOnly) {
                    datePickerDialog.show();
                }
            }
        });
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public void setCalendar(Calendar calendar) {
        // Compares references, so passing the same Calendar object again skips the refresh, even
        // if its fields were changed.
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
            // A fresh Calendar each time, so the reference check in setCalendar always sees a
            // change for a non-null date.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            setCalendar(calendar);
        }
    }

    public String getDateFormat() {
        if (dateFormat == null) {
            // Default pattern: 14 March 1992 shows as 14/03/1992.
            dateFormat = "dd/MM/yyyy";
        }
        return dateFormat;
    }

    private void updateDialog() {
        Calendar now = Calendar.getInstance();
        if (calendar != null) {
            now = calendar;
        }
        datePickerDialog.updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
    }

    private void updateText() {
        Date date = getDate();
        if (date == null) {
            setText("");
        } else {
            // A new formatter on each update, using the default locale and time zone.
            DateFormat df = new SimpleDateFormat(getDateFormat());
            setText(df.format(date));
        }
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }
}
