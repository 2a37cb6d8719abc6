package com.quavalor.widget.calendar.models;

/**
 * A part of the calendar that changes while it collapses to a week or opens to a month.
 */
public abstract class AbstractViewHolder {

    /** Shows the part at the progress from 0 (the week) to 1 (the month). */
    public void animate(float progress) {
        onAnimate(Math.max(0f, Math.min(1f, progress)));
    }

    protected abstract void onAnimate(float progress);

    public abstract void onFinish(boolean isOpening);
}
