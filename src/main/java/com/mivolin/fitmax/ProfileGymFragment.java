/*
 * Shows gym attendance statistics for a chosen period: a picker offers four periods, and each
 * selection reruns reloadData, which turns the period into a start date and asks
 * httpClient().gym_profile for the figures. The reply fills two groups of text views, totals and
 * calc values, reusing the views named for km, hours, workout and calorie to show check-ins,
 * check-in duration, classes and PT. reloadData reads the picker's selection, so the picker must
 * hold rows before it runs. A corporate account gets a gray page with white panels and dark grey
 * text.
 */
package com.mivolin.fitmax;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivolin.fitmax.model.Row;
import com.mivolin.fitmax.util.Constants;
import com.mivolin.fitmax.util.RespJSON;
import com.mivolin.fitmax.util.Util;
import com.mivolin.fitmax.widget.AutoFind;
import com.mivolin.fitmax.widget.BaseFragment;
import com.mivolin.fitmax.widget.PickerDialogTextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ProfileGymFragment extends BaseFragment{
	private static final String TAG=ProfileGymFragment.class.getSimpleName();
	/**
	 * Period picker; its row values 0 to 3 are the cases reloadData switches on.
	 */
	@AutoFind
	PickerDialogTextView<Row<Integer>,Integer> tvSelect;
	@AutoFind
	private TextView textTotalKm,textTotalHours,textTotalWorkout,textTotalCalorie;
	@AutoFind
	private TextView textDistance,textDuration,textWorkout,textCalorie;
	@AutoFind
	private View bgView,view1,view2,view3,view4,view5,view6,view7,view8;
	/**
	 * df1 always prints one decimal, so exactly 2 hours shows as 2.0.
	 */
	private DecimalFormat df1=new DecimalFormat("0.0");
	private DecimalFormat df2=new DecimalFormat("0.00");
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
		super.onCreateView(inflater,container,savedInstanceState);
		// Runs for every new view, so each one starts with a request for the current selection.
		reloadData();
		return rootView;
	}
	@Override
	protected int rootViewId(){
		return R.layout.fragment_profile_gym;
	}

	@Override
	public void initViews(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		super.initViews(inflater,container,savedInstanceState);

		// The order here fixes the row values: 0 last 30 days, 1 current week, 2 current month, 3
		// current year.
		int[] timeSelection=new int[]{R.string.last_30_days,R.string.week,R.string.month,R.string.year};
		List<Row<Integer>> rows=new ArrayList<>();
		for(int i=0;i<timeSelection.length;i++){
			// A final copy of the index is needed because the anonymous Row captures it.
			final int n=i;
			Row<Integer> row=new Row<Integer>(){
				public String rowText(){
					return getString(timeSelection[n]);
				}
				public Integer rowValue(){
					return n;
				}
			};
			rows.add(row);
		}
		tvSelect.setRows(rows);
		// Row 0 becomes the default before the first request.
		tvSelect.setSelectedIndex(0);
		tvSelect.setOnRowSelectListener(new PickerDialogTextView.OnRowSelectListener(){
			@Override
			public void onRowSelect(PickerDialogTextView pickerDialogTextView,int which,Object rowValue){
				reloadData();
			}
		});
		if(httpClient().isCorp()){
			bgView.setBackgroundColor(getColor(R.color.gray));
			int c=getColor(R.color.white);
			view1.setBackgroundColor(c);
			view2.setBackgroundColor(c);
			view3.setBackgroundColor(c);
			view4.setBackgroundColor(c);
			view5.setBackgroundColor(c);
			view6.setBackgroundColor(c);
			view7.setBackgroundColor(c);
			view8.setBackgroundColor(c);
			tvSelect.setBackgroundColor(c);
			tvSelect.setTextColor(getColor(R.color.dark_grey_text));
			int t=getColor(R.color.dark_grey_text);
			textTotalHours.setTextColor(t);
			textTotalKm.setTextColor(t);
			textTotalWorkout.setTextColor(t);
			textTotalCalorie.setTextColor(t);
			textDuration.setTextColor(t);
			textDistance.setTextColor(t);
			textWorkout.setTextColor(t);
			textCalorie.setTextColor(t);
		}
	}

	void reloadData(){
		// The period is measured from today's midnight: seconds, minutes and hour of day are
		// zeroed.
		Calendar cale=Calendar.getInstance();
		cale.set(Calendar.SECOND,0);
		cale.set(Calendar.MINUTE,0);
		cale.set(Calendar.HOUR_OF_DAY,0);
		long startMillis;
		switch(tvSelect.getSelectedRowValue()){
			// Row 0 and any unknown value step back 30 times DAY_SECONDS, scaled by 1000 into
			// milliseconds.
			case 0://30 days
			default:// 30 days
				startMillis=cale.getTimeInMillis()-30*Constants.DAY_SECONDS*1000L;
				break;
			case 1://current week
				// Moves to the locale's first day of this week, so with Monday first a Thursday
				// becomes the Monday before it.
				cale.set(Calendar.DAY_OF_WEEK,cale.getFirstDayOfWeek());
				startMillis=cale.getTimeInMillis();
				break;
			case 2://current month
				cale.set(Calendar.DAY_OF_MONTH,1);
				startMillis=cale.getTimeInMillis();
				break;
			case 3://current year
				// Month 0 is January, so this yields January 1 of this year.
				cale.set(Calendar.MONTH,0);
				cale.set(Calendar.DAY_OF_MONTH,1);
				startMillis=cale.getTimeInMillis();
				break;
		}
		httpClient().gym_profile(new Date(startMillis),httpClient().new HttpClientHandler(){
			@Override
			public void onSuccess(RespJSON resp){
				int totalCheckins = resp.getIntValue("totalCheckin");
				int valueCheckins = resp.getIntValue("calcCheckin");
				int totalDuration = resp.getIntValue("totalCheckinDuration");
				int valueDuration = resp.getIntValue("calcCheckinDuration");
				int totalClasses = resp.getIntValue("totalClasses");
				int valueClasses = resp.getIntValue("calcClasses");
				int totalPT = resp.getIntValue("totalPT");
				int valuePT = resp.getIntValue("calcPT");
				textTotalKm.setText(Integer.toString(totalCheckins));
				// The double cast keeps the fraction that integer division would drop: 1.5 times
				// HOUR_SECONDS shows as 1.5.
				textTotalHours.setText(df1.format((double)totalDuration/Constants.HOUR_SECONDS));
				textTotalWorkout.setText(Integer.toString(totalClasses));
				textTotalCalorie.setText(Integer.toString(totalPT));
				textDistance.setText(Integer.toString(valueCheckins));
				// The calc duration uses Util.getDurationDesc, not the hours format of the total.
				textDuration.setText(Util.getDurationDesc(valueDuration));
				textWorkout.setText(Integer.toString(valueClasses));
				textCalorie.setText(Integer.toString(valuePT));
			}
		});
	}
}
