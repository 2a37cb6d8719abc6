/*
 * A ScrollView that takes over a touch stream only for vertical drags, leaving mostly horizontal
 * drags to its children. Interception needs both the ScrollView's own decision and the gesture
 * detector's vertical verdict; canScroll latches false after a horizontal scroll and is reset on
 * ACTION_UP.
 */
package com.mivolin.fitmax.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class EditScrollView extends ScrollView {
    private GestureDetector mGestureDetector;
    View.OnTouchListener mGestureListener;
    private boolean canScroll;

    public EditScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(new YScrollDetector());
        canScroll = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            canScroll = true;
        }
        // The && short-circuits, so the detector only sees events the ScrollView itself would
        // intercept.
        return super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev);
    }

    // Return false if we're scrolling in the x direction
    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            if (canScroll) {
                // Ties count as vertical; once false, canScroll stays false until the next
                // ACTION_UP.
                if (Math.abs(distanceY) >= Math.abs(distanceX)) {
                    canScroll = true;
                } else {
                    canScroll = false;
                }
            }
            return canScroll;
        }
    }

}
