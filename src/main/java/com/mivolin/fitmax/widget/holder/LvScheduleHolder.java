/*
 * Holds the views of one schedule row and recolours them to match its booking state. display
 * writes to all seven @AutoFind view fields and uses the stored Context, so it needs every one of
 * them to hold a view first.
 */
package com.mivolin.fitmax.widget.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivolin.fitmax.R;
import com.mivolin.fitmax.widget.AutoFind;
import com.mivolin.fitmax.widget.ViewHolder;

public final class LvScheduleHolder extends ViewHolder {
	/**
	 * Used only to turn colour resource ids into colours in display.
	 */
	private Context context;

	@AutoFind public View vContent;
	@AutoFind public View vDatetime;
	@AutoFind public View vSept;
	@AutoFind public TextView tvDate;
	@AutoFind public TextView tvTime;
	@AutoFind public TextView tvClient;
	@AutoFind public TextView tvTrainer;
	@AutoFind public ImageView ivArrow;

	public LvScheduleHolder(Context context, View contentView) {
		super(contentView);
		this.context = context;

	}

	/**
	 * 根据不同项目显示UI
	 */
	public void display(boolean isBooked, boolean isAllBooked, boolean isPassed) {
		// These defaults describe a plain row: white content, list colours and a right arrow. The
		// branches below override them in order, so the last branch that matches sets the final
		// value.
		int contentBgId = R.color.white;
		int datetimeBgId = R.color.gc_list_time_bg;
		int septBgId = R.color.gc_list_divider;
		int dateTextId = R.color.gc_list_text;
		int timeTextId = R.color.gc_list_text;
		int clientTextId = R.color.gc_list_text;
		int trainerTextId = R.color.h555555;
		int arrowId = R.drawable.but_right_arrow;
		// 打勾项
		if (isBooked) {
			// Booked row: the colours are inverted and the icon is a tick.
			contentBgId = R.color.gc_list_text;
			datetimeBgId = R.color.gc_list_text;
			septBgId = R.color.gc_list_divider;
			dateTextId = R.color.white;
			timeTextId = R.color.white;
			clientTextId = R.color.white;
			trainerTextId = R.color.white;
			arrowId = R.drawable.but_tick;
			// 预约全体或往期项
			if (isAllBooked || isPassed) {
				// Booked and also all-booked or passed: grey shades and the common tick replace
				// the inverted colours.
				contentBgId = R.color.h999999;
				datetimeBgId = R.color.h666666;
				septBgId = R.color.hcccccc;
				dateTextId = R.color.white;
				timeTextId = R.color.white;
				clientTextId = R.color.white;
				trainerTextId = R.color.white;
				arrowId = R.drawable.but_tick_common;
			}
			// 往期项
			if (isPassed) {
				// Passed overrides once more. For example, a booked and passed row gets h666666 on
				// both backgrounds, hcccccc on vSept and the common tick.
				contentBgId = R.color.h666666;
				datetimeBgId = R.color.h666666;
			}
		}
		// 未打勾项
		else {
			// 预约全体或往期项
			if (isAllBooked || isPassed) {
				// Not booked but all-booked or passed: dark text on white, with the common right
				// arrow.
				contentBgId = R.color.white;
				datetimeBgId = R.color.hcccccc;
				septBgId = R.color.h666666;
				dateTextId = R.color.h363636;
				timeTextId = R.color.h363636;
				clientTextId = R.color.h363636;
				trainerTextId = R.color.h555555;
				arrowId = R.drawable.but_right_arrow_common;
			}
			// 往期项
			if (isPassed) {
				// Passed also turns both backgrounds hcccccc, and this is the only place where it
				// differs from an all-booked row that is not booked.
				contentBgId = R.color.hcccccc;
				datetimeBgId = R.color.hcccccc;
			}
		}
		// =======================这里开始放置置状态
		vContent.setBackgroundColor(context.getResources().getColor(contentBgId));
		vDatetime.setBackgroundColor(context.getResources().getColor(datetimeBgId));
		tvDate.setTextColor(context.getResources().getColor(dateTextId));
		tvTime.setTextColor(context.getResources().getColor(timeTextId));
		tvClient.setTextColor(context.getResources().getColor(clientTextId));
		tvTrainer.setTextColor(context.getResources().getColor(trainerTextId));
		vSept.setBackgroundColor(context.getResources().getColor(septBgId));
		ivArrow.setImageResource(arrowId);
	}
}
