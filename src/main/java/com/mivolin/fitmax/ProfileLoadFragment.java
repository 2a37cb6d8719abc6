/*
 * Builds the member's profile page: a toolbar settings button, the member's name and photo, and
 * workout figures for a period chosen in a picker. reloadData copies the name and photo from
 * httpClient().getMember(), then turns the picker's selection into a start date and asks
 * workout_profile for distance, duration, workout and calorie values, each as a total and a calc
 * figure. Picking a row reruns reloadData, and onCreateView runs it once for each new view. The
 * edit icon and the member row open ProfileEditFragment, the settings button opens SettingFragment
 * and the photo opens goImageFragment.
 */
package com.mivolin.fitmax;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivolin.fitmax.model.Row;
import com.mivolin.fitmax.util.Constants;
import com.mivolin.fitmax.util.RespJSON;
import com.mivolin.fitmax.util.Util;
import com.mivolin.fitmax.widget.AutoFind;
import com.mivolin.fitmax.widget.BaseFragment;
import com.mivolin.fitmax.widget.CircleImageView;
import com.mivolin.fitmax.widget.PickerDialogTextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ProfileLoadFragment extends BaseFragment{
	private static final String TAG=ProfileLoadFragment.class.getSimpleName();
	@AutoFind
	PickerDialogTextView<Row<Integer>,Integer> tvSelect;
	@AutoFind
	private CircleImageView imageView;
	@AutoFind
	private TextView textTotalKm,textTotalHours,textTotalWorkout,textTotalCalorie;
	@AutoFind
	private TextView textDistance,textDuration,textWorkout,textCalorie,tvName;
	@AutoFind
	private ImageView ivEdit;
	@AutoFind
	private ViewGroup rlMember;
	private DecimalFormat df1=new DecimalFormat("0.0");
	private DecimalFormat df2=new DecimalFormat("0.00");
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
		super.onCreateView(inflater,container,savedInstanceState);
		reloadData();
		return rootView;
	}
	@Override
	protected int rootViewId(){
		return R.layout.fragment_profile_load;
	}

	@Override
	public void initViews(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		super.initViews(inflater,container,savedInstanceState);
		// btnFun and tvTitle belong to BaseFragment; the shared toolbar button is turned into a
		// settings icon with a spoken description.
		btnFun.setVisibility(View.VISIBLE);
		btnFun.setImageResource(R.drawable.icon_setting);
		btnFun.setContentDescription(getString(R.string.title_setting));
		// The listener fields are set when the fragment is constructed, so they are already
		// non-null here.
		btnFun.setOnClickListener(profileClickListener);
		tvTitle.setText(getString(R.string.title_profile));
		ivEdit.setOnClickListener(editOnClickListener);
		// The whole member row leads to the same edit page as the edit icon.
		rlMember.setOnClickListener(editOnClickListener);
		// Row values 0 to 3 follow this order and pick the case in reloadData's switch.
		int[] timeSelection=new int[]{R.string.last_30_days,R.string.week,R.string.month,R.string.year};
		List<Row<Integer>> rows=new ArrayList<>();
		for(int i=0;i<timeSelection.length;i++){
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
		tvSelect.setSelectedIndex(0);
		tvSelect.setOnRowSelectListener(new PickerDialogTextView.OnRowSelectListener(){
			@Override
			public void onRowSelect(PickerDialogTextView pickerDialogTextView,int which,Object rowValue){
				reloadData();
			}
		});
		imageView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// The photo is read from the member at click time, not when the listener is made.
				goImageFragment(httpClient().getMember().realmGet$photo());
			}
		});
	}

	void reloadData(){
		// Name and photo are refreshed on every reload and before the request, so they do not wait
		// for the network.
		tvName.setText(httpClient().getMember().realmGet$name());
		displayImage(httpClient().getMember().realmGet$photo(),imageView);
		Calendar cale=Calendar.getInstance();
		cale.set(Calendar.SECOND,0);
		cale.set(Calendar.MINUTE,0);
		// Start point is today's midnight, with seconds, minutes and hour of day zeroed.
		cale.set(Calendar.HOUR_OF_DAY,0);
		long startMillis;
		switch(tvSelect.getSelectedRowValue()){
			case 0://30 days
			default:// 30 days
				// Row 0 and any unknown value step back 30 times DAY_SECONDS, scaled by 1000 into
				// milliseconds.
				startMillis=cale.getTimeInMillis()-30*Constants.DAY_SECONDS*1000L;
				break;
			case 1://current week
				// The locale's first day of this week; with Monday first, a Thursday becomes the
				// Monday before it.
				cale.set(Calendar.DAY_OF_WEEK,cale.getFirstDayOfWeek());
				startMillis=cale.getTimeInMillis();
				break;
			case 2://current month
				// Day 1 of this month: the 17th becomes the 1st at midnight.
				cale.set(Calendar.DAY_OF_MONTH,1);
				startMillis=cale.getTimeInMillis();
				break;
			case 3://current year
				// Month 0 is January, so this yields January 1.
				cale.set(Calendar.MONTH,0);
				cale.set(Calendar.DAY_OF_MONTH,1);
				startMillis=cale.getTimeInMillis();
				break;
		}
		httpClient().workout_profile(new Date(startMillis),httpClient().new HttpClientHandler(){
			@Override
			public void onSuccess(RespJSON resp){
				int totalDistance = resp.getIntValue("totalDistance");
				int valueDistance = resp.getIntValue("calcDistance");
				int totalDuration = resp.getIntValue("totalDuration");
				int valueDuration = resp.getIntValue("calcDuration");
				int totalWorkout = resp.getIntValue("totalWorkout");
				int valueWorkout = resp.getIntValue("calcWorkout");
				int totalCalorie = resp.getIntValue("totalCalorie");
				int valueCalorie = resp.getIntValue("calcCalorie");
				// Distances are divided by 1000 and shown with two decimals, so 5230 becomes 5.23.
				textTotalKm.setText(df2.format((double)totalDistance/1000));
				textTotalHours.setText(df1.format((double)totalDuration/Constants.HOUR_SECONDS));
				textTotalWorkout.setText(Integer.toString(totalWorkout));
				textTotalCalorie.setText(Integer.toString(totalCalorie));
				textDistance.setText(df2.format((double)valueDistance/1000));
				// The calc duration goes through Util.getDurationDesc rather than the one-decimal
				// hours of the total.
				textDuration.setText(Util.getDurationDesc(valueDuration));
				textWorkout.setText(Integer.toString(valueWorkout));
				textCalorie.setText(Integer.toString(valueCalorie));
			}
		});
	}

	private View.OnClickListener profileClickListener=new View.OnClickListener(){
		@Override
		public void onClick(View v){
			Util.logD(TAG,"click setting");
			ProfileLoadFragment.this.goNextFragment(new SettingFragment());
		}
	};
	private View.OnClickListener editOnClickListener=new View.OnClickListener(){
		@Override
		public void onClick(View v){
			Util.logD(TAG,"click setting");
			ProfileLoadFragment.this.goNextFragment(new ProfileEditFragment());
		}
	};
}
