/*
 * Holds typed references to the views of one comment row. The constructor only passes the row view
 * to ViewHolder. The four public fields carry @AutoFind, and nothing in this class assigns them.
 */
package com.mivolin.fitmax.widget.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivolin.fitmax.widget.AutoFind;
import com.mivolin.fitmax.widget.ViewHolder;

public final class CommentHolder extends ViewHolder {
	@AutoFind public ImageView ivPhoto;
	@AutoFind public TextView tvName;
	@AutoFind public TextView tvDate;
	@AutoFind public TextView tvComment;

	public CommentHolder(View contentView) {
		super(contentView);
	}
}
