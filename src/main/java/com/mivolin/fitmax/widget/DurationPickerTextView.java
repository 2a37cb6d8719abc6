/*
 * Shows a duration as hh:mm:ss text and opens a DurationPickerDialog on click to edit it. The view
 * registers itself as the dialog's value listener, so every picker change rewrites the text and is
 * then forwarded to the view's own listener. The dialog holds the duration; getDuration and
 * setDuration delegate to it, and readOnly only blocks opening the dialog.
 */
package com.mivolin.fitmax.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.mivolin.fitmax.util.Constants;

public class DurationPickerTextView extends TextView implements DurationPickerDialog.OnValueChangeListener{
    private static final String TAG = DurationPickerTextView.class.getSimpleName();

    DurationPickerDialog durationPickerDialog;
    DurationPickerDialog.OnValueChangeListener onValueChangeListener;
    boolean readOnly;

    public DurationPickerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DurationPickerTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public DurationPickerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DurationPickerTextView(Context context) {
        super(context);
        init();
    }

    private void buildDialog(){
        // The hint is passed as the dialog's title argument; one dialog is built per view, from
        // init, which every constructor calls.
        durationPickerDialog = new DurationPickerDialog(getContext(),getHint(),this);
    }

    private void init(){
        readOnly=false;
        buildDialog();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!readOnly)durationPickerDialog.show();
            }
        });
    }

    public String durationDesc(long duration){
        // Hours are not wrapped here, unlike in the dialog, so the text can show more than 23
        // hours; with 3600 and 60 as the constants, 3725 formats as 01:02:05.
        long h= duration/Constants.HOUR_SECONDS;
        long m= duration/Constants.MINUTE_SECONDS%Constants.MINUTE_SECONDS;
        long s= duration%Constants.MINUTE_SECONDS;

        return String.format("%02d:%02d:%02d", h, m, s);
    }

    public void updateText(){
        updateText(getDuration());
    }

    public void updateText(long duration){
        setText(durationDesc(duration));
    }

    @Override
    public void onValueChange(DurationPickerDialog dialog, long value) {
        // The text is updated before forwarding, so the outer listener already sees the new text.
        updateText(value);
        if(getOnValueChangeListener()!=null)getOnValueChangeListener().onValueChange(dialog,value);
    }

    public DurationPickerDialog.OnValueChangeListener getOnValueChangeListener() {
        return onValueChangeListener;
    }

    public void setOnValueChangeListener(DurationPickerDialog.OnValueChangeListener onValueChangeListener) {
        this.onValueChangeListener = onValueChangeListener;
    }

    public long getDuration(){
        return durationPickerDialog.getDuration();
    }

    public void setDuration(long duration){
        // The text is set directly here rather than through the dialog's listener path.
        durationPickerDialog.setDuration(duration);
        setText(durationDesc(duration));
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }
}
