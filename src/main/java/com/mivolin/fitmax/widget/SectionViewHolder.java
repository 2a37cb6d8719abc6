/*
 * Holds a section title TextView for rows using the listview_section layout, with tvTitle marked
 * @AutoFind instead of assigned here.
 */
package com.mivolin.fitmax.widget;

import android.view.View;
import android.widget.TextView;

import com.mivolin.fitmax.R;

public final class SectionViewHolder extends ViewHolder {
    public static final int LAYOUT = R.layout.listview_section;

    @AutoFind
    public TextView tvTitle;

    public SectionViewHolder(View contentView) {
        super(contentView);
    }
}
