/*
 * Holds the single title text of a header row. The constructor only passes the view to ViewHolder.
 */
package com.mivolin.fitmax.widget.holder;

import android.view.View;
import android.widget.TextView;

import com.mivolin.fitmax.widget.AutoFind;
import com.mivolin.fitmax.widget.ViewHolder;

public final class TitleHolder extends ViewHolder {
	@AutoFind public TextView tvTitle;

	public TitleHolder(View contentView) {
		super(contentView);
	}
}
