/*
 * Lets the user pick an hours/minutes/seconds duration with three NumberPickers and reports it as
 * one total in seconds. Each picker's change handler stores its part in hour, min or sec, then
 * pushes getDuration() to the registered OnValueChangeListener, so listeners see the running total
 * after every spin. setDuration goes the other way, splitting a seconds value across the three
 * fields and pickers. The Done button dismisses the dialog and then calls the stored dismiss
 * listener itself.
 */
package com.mivolin.fitmax.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.mivolin.fitmax.R;
import com.mivolin.fitmax.util.Constants;

public class DurationPickerDialog extends Dialog {

    private NumberPicker hourPicker;
    private NumberPicker minPicker;
    private NumberPicker secPicker;
    private Button btnDone;

    /**
     * These mirror the current picker values; getDuration reads these fields rather than the
     * pickers, so each handler must update its field before notifying.
     */
    private long hour;
    private long min;
    private long sec;

    private OnValueChangeListener onValueChangeListener;
    private DialogInterface.OnDismissListener onDismissListener;

    protected int contentViewId() {
        return R.layout.dialog_duration_picker;
    }

    public DurationPickerDialog(Context context, CharSequence title, OnValueChangeListener onValueChangeListener){
        super(context);
        setTitle(null);
        setOnValueChangeListener(onValueChangeListener);
        setContentView(contentViewId());

        hourPicker = (NumberPicker)findViewById(R.id.pickHour);
        // Hours range 0–23; setDuration wraps hours modulo DAY_HOURS before setting this picker.
        hourPicker.setMaxValue(23);
        hourPicker.setMinValue(0);
        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                hour = newVal;
                if(getOnValueChangeListener()!=null){
                    getOnValueChangeListener().onValueChange(DurationPickerDialog.this,getDuration());
                }
            }
        });

        minPicker = (NumberPicker)findViewById(R.id.pickMin);
        minPicker.setMaxValue(59);
        minPicker.setMinValue(0);
        minPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                min = newVal;
                if(getOnValueChangeListener()!=null){
                    getOnValueChangeListener().onValueChange(DurationPickerDialog.this,getDuration());
                }
            }
        });

        secPicker = (NumberPicker)findViewById(R.id.pickSec);
        secPicker.setMaxValue(59);
        secPicker.setMinValue(0);
        secPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                sec = newVal;
                if(getOnValueChangeListener()!=null){
                    getOnValueChangeListener().onValueChange(DurationPickerDialog.this,getDuration());
                }
            }
        });

        btnDone = (Button)findViewById(R.id.btnDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // setOnDismissListener below only stores the listener without handing it to
                // Dialog, so it is called here, on Done, and not when the dialog closes any other
                // way.
                if(getOnDismissListener()!=null){
                    getOnDismissListener().onDismiss(DurationPickerDialog.this);
                }
            }
        });
    }

    public long getDuration(){
        // Example: if HOUR_SECONDS is 3600 and MINUTE_SECONDS is 60, hour 1, min 2 and sec 5 give
        // 3600 + 120 + 5 = 3725.
        return hour*Constants.HOUR_SECONDS + min*Constants.MINUTE_SECONDS + sec;
    }

    public void setDuration(long value){
        // Whole days are dropped because hours are taken modulo DAY_HOURS to stay in the hour
        // picker's range; minutes are taken modulo MINUTE_SECONDS and seconds are the remainder,
        // so with 3600 and 60 as the constants, 3725 splits into 1, 2 and 5.
        hour = value/ Constants.HOUR_SECONDS %Constants.DAY_HOURS;
        hourPicker.setValue((int) hour);
        min = value/Constants.MINUTE_SECONDS%Constants.MINUTE_SECONDS;
        minPicker.setValue((int) min);
        sec = value%Constants.MINUTE_SECONDS;
        secPicker.setValue((int) sec);
    }

    public OnValueChangeListener getOnValueChangeListener() {
        return onValueChangeListener;
    }

    public void setOnValueChangeListener(OnValueChangeListener onValueChangeListener) {
        this.onValueChangeListener = onValueChangeListener;
    }

    public OnDismissListener getOnDismissListener() {
        return onDismissListener;
    }

    @Override
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    /**
     * Receives the dialog and its total in seconds after any picker changes.
     */
    public static interface OnValueChangeListener{
        public void onValueChange(DurationPickerDialog picker, long value);
    }



}
