/*
 * Failure popup with the same constructors as SuccessDialog; it differs only in the layout
 * returned by contentViewId, popup_fail.
 */
package com.mivolin.fitmax.widget;

import android.content.Context;
import android.view.View;

import com.mivolin.fitmax.R;

public class FailureDialog extends SuccessDialog {
    public FailureDialog(Context context, String message, final View.OnClickListener closeClick) {
        super(context, message, closeClick);
    }

    public FailureDialog(Context context, String title, String message, View.OnClickListener closeClick) {
        super(context, title, message, closeClick);
    }

    @Override
    protected int contentViewId() {
        return R.layout.popup_fail;
    }
}
