/*
 * Holds one label and its tick image. The constructor only passes the row view to ViewHolder, and
 * nothing here assigns the @AutoFind fields.
 */
package com.mivolin.fitmax.widget.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivolin.fitmax.widget.AutoFind;
import com.mivolin.fitmax.widget.ViewHolder;

public final class TickHolder extends ViewHolder {
	@AutoFind public TextView textView;
	@AutoFind public ImageView tickView;

	public TickHolder(View contentView) {
		super(contentView);
	}
}
