/*
 * Modal message dialog with an optional title, a message and a close button that dismisses the
 * dialog and then calls an optional close listener. The layout comes from contentViewId, which
 * subclasses override to reuse this setup with another layout. Because contentViewId is called
 * from this constructor, an override runs before the subclass's own fields are assigned.
 */
package com.mivolin.fitmax.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivolin.fitmax.R;
import com.mivolin.fitmax.util.HttpClient;

public class SuccessDialog extends Dialog {

    View.OnClickListener closeClick;
    ImageButton btnClose;
    TextView tvMsg, tvTitle;


    protected int contentViewId() {
        return R.layout.popup_success;
    }

    public SuccessDialog(Context context, String message, View.OnClickListener closeClick) {
        this(context, null, message, closeClick);
    }


    public SuccessDialog(Context context, String title, String message, View.OnClickListener closeClick) {
        super(context, R.style.preloadDialog);
        // Not cancelable by back press or outside touch, so the close button is the way out;
        // WarnDialog turns cancelling back on.
        setCancelable(false);
        setContentView(contentViewId());

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        // A null or empty title leaves whatever title text the layout defines.
        if (tvTitle != null && !TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }


        tvMsg = (TextView) findViewById(R.id.tvMsg);
        if (tvMsg != null) {
            tvMsg.setText(message);
        }

        btnClose = (ImageButton) findViewById(R.id.btnClose);

        setCloseClick(closeClick);
        if (btnClose != null) {
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before calling the listener, so the listener runs with the dialog
                    // already closing and receives the button, not the dialog.
                    dismiss();
                    if (getCloseClick() != null) {
                        getCloseClick().onClick(btnClose);
                    }
                }
            });
        }
        // When HttpClient reports corp mode, the title and message colors, the extra image's
        // visibility and the close button's drawable switch to the corp style.
        if (HttpClient.getInstance(context).isCorp()){
            tvTitle.setTextColor(context.getResources().getColor(R.color.h303030));
            tvMsg.setTextColor(context.getResources().getColor(R.color.h919191));
            ImageView iv = (ImageView)findViewById(R.id.imageView);
            iv.setVisibility(View.VISIBLE);
            if (btnClose != null){
                btnClose.setBackgroundResource(R.drawable.but_close_common);
            }
        }
    }

    public View.OnClickListener getCloseClick() {
        return closeClick;
    }

    public void setCloseClick(View.OnClickListener closeClick) {
        this.closeClick = closeClick;
    }
}
