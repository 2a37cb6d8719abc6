/*
 * Warning variant of SuccessDialog with its own layout and no close listener, dismissible by back
 * press or outside touch.
 */
package com.mivolin.fitmax.widget;

import android.content.Context;

import com.mivolin.fitmax.R;

public class WarnDialog extends SuccessDialog {
    @Override
    protected int contentViewId() {
        return R.layout.popup_warn;
    }

    public WarnDialog(Context context, String message) {
        super(context, message, null);
        setCancelable(true);

    }
}
