/*
 * A non-cancelable loading dialog showing a rotating preloader image; back presses and outside
 * taps cannot close it, so callers must dismiss it. The rotation animation is loaded once and
 * restarted on each show.
 */
package com.mivolin.fitmax.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.mivolin.fitmax.R;

public class PreloadDialog extends Dialog {

    ImageView imageView;
    Animation animation;

    public PreloadDialog(Context context) {
        super(context, R.style.preloadDialog);
        setCancelable(false);
        setContentView(R.layout.dialog_preload);
        imageView=(ImageView)findViewById(R.id.preloader);
        animation= AnimationUtils.loadAnimation(getContext(), R.anim.center_rotate);
    }

    @Override
    public void show() {
        super.show();
        imageView.startAnimation(animation);
    }
}
