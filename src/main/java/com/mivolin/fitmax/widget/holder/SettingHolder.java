/*
 * Holds a title, a switch and right-hand text for one settings row. The constructor only passes
 * the row view to ViewHolder.
 */
package com.mivolin.fitmax.widget.holder;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.mivolin.fitmax.widget.AutoFind;
import com.mivolin.fitmax.widget.ViewHolder;

public final class SettingHolder extends ViewHolder {
	@AutoFind public TextView tvTitle;
	@AutoFind public Switch sw;
	@AutoFind public TextView tvRight;

	public SettingHolder(View contentView) {
		super(contentView);
	}
}
