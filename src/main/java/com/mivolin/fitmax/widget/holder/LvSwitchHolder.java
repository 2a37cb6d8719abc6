/*
 * Holds the title text and the switch of one list row. The constructor only passes the row view to
 * ViewHolder.
 */
package com.mivolin.fitmax.widget.holder;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.mivolin.fitmax.widget.AutoFind;
import com.mivolin.fitmax.widget.ViewHolder;

public final class LvSwitchHolder extends ViewHolder {
	@AutoFind public TextView tvTitle;
	@AutoFind public Switch sw;

	public LvSwitchHolder(View contentView) {
		super(contentView);
	}
}
