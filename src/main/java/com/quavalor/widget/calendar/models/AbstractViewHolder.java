package com.quavalor.widget.calendar.models;

public abstract class AbstractViewHolder {

    protected abstract void onAnimate(float progress);

    public abstract void onFinish(boolean isOpening);
}
