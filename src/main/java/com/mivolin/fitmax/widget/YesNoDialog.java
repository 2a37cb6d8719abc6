/*
 * Yes/no confirmation dialog built on SuccessDialog. The inherited close listener serves as the No
 * action, and a separate listener handles Yes. Both buttons dismiss the dialog first and then call
 * their listener with the button.
 */
package com.mivolin.fitmax.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.mivolin.fitmax.R;
import com.mivolin.fitmax.util.HttpClient;

public class YesNoDialog extends SuccessDialog {
    @Override
    protected int contentViewId() {
        return R.layout.popup_ask;
    }

    /**
     * Yes callback; when null, Yes only dismisses.
     */
    View.OnClickListener yesClick;
    protected ImageButton btnYes;

    public YesNoDialog(Context context, String message, View.OnClickListener yesClick, View.OnClickListener noClick) {
        this(context, null, message, yesClick, noClick);
    }

    public YesNoDialog(Context context, String title, String message, View.OnClickListener yesClick, View.OnClickListener noClick) {
        super(context, title, message, noClick);
        setYesClick(yesClick);

        //初始化No按钮
        btnClose = (ImageButton) findViewById(R.id.btnNo);
        // btnClose is repointed from the superclass's close button to btnNo. No gets the same
        // dismiss-then-callback handler and still reads its listener through getCloseClick.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (getCloseClick() != null) {
                    getCloseClick().onClick(btnClose);
                }
            }
        });
        //初始化Yes按钮
        btnYes = (ImageButton) findViewById(R.id.btnYes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (getYesClick() != null) {
                    getYesClick().onClick(btnYes);
                }
            }
        });
        // Corp mode swaps in corp drawables for the image and both buttons, after the superclass
        // has applied its own corp styling.
        if (HttpClient.getInstance(context).isCorp()){
            ImageView iv = (ImageView)findViewById(R.id.imageView);
            iv.setBackgroundResource(R.drawable.popup_cancel_class_common);
            btnClose.setBackgroundResource(R.drawable.but_pop_no_common);
            btnYes.setBackgroundResource(R.drawable.but_pop_yes_common);
        }
    }

    public View.OnClickListener getYesClick() {
        return yesClick;
    }

    public void setYesClick(View.OnClickListener yesClick) {
        this.yesClick = yesClick;
    }

    /**
     * The No listener is stored as the superclass close listener, so these methods and
     * get/setCloseClick read and write the same field.
     */
    public View.OnClickListener getNoClick() {
        return getCloseClick();
    }

    public void setNoClick(View.OnClickListener noClick) {
        setCloseClick(noClick);
    }

}
