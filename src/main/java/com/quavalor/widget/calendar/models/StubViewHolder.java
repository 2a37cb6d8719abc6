/*
 * A view holder whose animation progress and finish callbacks do nothing.
 */
package com.quavalor.widget.calendar.models;

public class StubViewHolder
        extends AbstractViewHolder {

    @Override
    protected void onAnimate(float progress) {

    }

    @Override
    public void onFinish(boolean isOpening) {

    }
}
