/*
 * Home screen with three menu tiles, a profile button and a rotating ad banner. onCreateView calls
 * loadAd, whose response fills ads and the interval inv. initBanner then builds one ImageView and
 * one dot per ad, refreshes the pager and restarts the timer. Every inv seconds the timer posts
 * message 0 to handler, which advances adIndex with wrap-around and moves the pager.
 * onPageSelected keeps adIndex and the dots in step with manual swipes. The tiles and the profile
 * button open MainActivity with a page number in the "show" extra.
 */
package com.mivolin.fitmax;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivolin.fitmax.model.Ad;
import com.mivolin.fitmax.util.RespJSON;
import com.mivolin.fitmax.util.Util;
import com.mivolin.fitmax.widget.AutoFind;
import com.mivolin.fitmax.widget.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeLoadFragment extends BaseFragment {

	@AutoFind private ViewPager viewPager;
	@AutoFind private ViewGroup vDot;
	@AutoFind private TextView ivFeed;
	@AutoFind private TextView ivWorkout;
	@AutoFind private TextView ivSchedule;

	private ImageView[] mImageViews;
	private List<Ad> ads;
	/**
	 * Banner interval in seconds; a value of zero or less from the server is replaced by 5.
	 */
	private int inv;
	private Timer timer;

	/**
	 * initBanner replaces these lists rather than clearing them; the adapter reads the fields on
	 * every call, so it sees the new lists.
	 */
	List<ImageView> dotList = new ArrayList<>();
	List<ImageView> imageViewList = new ArrayList<>();
	/**
	 * Index of the ad on screen, shared by the page listener, the timer handler and the banner
	 * click.
	 */
	int adIndex = 0;

	@Override
	protected int rootViewId() {
		return R.layout.fragment_home_load;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		showCorpLogo = true;
		super.onCreateView(inflater, container, savedInstanceState);
		tvTitle.setText(getString(R.string.title_home));
		loadAd();
		return rootView;
	}

	@Override
	public void initViews(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.initViews(inflater, container, savedInstanceState);

		btnHome.setImageResource(R.drawable.icon_about);
		btnHome.setOnClickListener(infoClickListener);

		btnFun.setVisibility(View.VISIBLE);
		btnFun.setImageResource(R.drawable.icon_profile_top);
		btnFun.setOnClickListener(itemOnClickListener);

		ivFeed.setOnClickListener(itemOnClickListener);
		ivWorkout.setOnClickListener(itemOnClickListener);
		ivSchedule.setOnClickListener(itemOnClickListener);

		// Each page is the stored ImageView itself, so isViewFromObject compares by identity and
		// destroyItem removes that same view.
		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return imageViewList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = imageViewList.get(position);
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView(imageViewList.get(position));
			}

		});

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps adIndex on the page the user swiped to, so the next timer tick continues
				// from there. With three dots, position 1 turns dot 1 on and dots 0 and 2 off.
				adIndex = position;

				for (int i = 0; i < dotList.size(); i++) {
					ImageView iv = dotList.get(i);
					if (i == position) {
						iv.setImageResource(R.drawable.viewpager_on);
					} else {
						iv.setImageResource(R.drawable.viewpager_off);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		viewPager.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ads.size() > 0) {
					Ad ad = ads.get(adIndex);
					// A tap opens a link only when the current ad has a non-empty one.
					if (!TextUtils.isEmpty(ad.link)) {
						Util.openURL(getContext(), ad.link);
					}
				}
			}

		});
	}

	void loadAd() {
		httpClient().ad_list(1,
				httpClient().new HttpClientHandler() {

					@Override
					public void onSuccess(RespJSON resp) {
						// Stops the old rotation before the ad list is rebuilt; initBanner starts
						// a new one.
						if (timer != null) {
							try {
								timer.cancel();
							} catch (Exception e) {

							}
						}
						ads = new ArrayList<>();
						JSONArray array = resp.apiList();
						for (int i = 0; i < array.size(); i++) {
							JSONObject json = array.getJSONObject(i);
							Ad ad = new Ad(json);
							// Ads whose rid is zero or less are dropped, so pages and dots count
							// only the kept ads.
							if (ad.rid > 0) {
								ads.add(ad);
							}
						}

						inv = resp.getIntValue("inv");
						// Example: an inv of 0 becomes 5, so the first slide change comes after
						// 5000 ms and then every 5000 ms.
						if (inv <= 0) {
							inv = 5;
						}

						initBanner();
					}
				});
	}

	private void goMainActivity(int page) {
		Intent intent = new Intent(rootView.getContext(), MainActivity.class);
		// MainActivity reads this extra to pick its starting page.
		intent.putExtra("show", page);
		startActivity(intent);
	}

	//
	// ================================================
	// |Button Click Listener Implementation
	// ================================================
	//
	private View.OnClickListener infoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AboutFragment aboutFragment = new AboutFragment();
			goNextFragment(aboutFragment);
		}
	};

	private View.OnClickListener itemOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// ivFeed maps to 0, ivWorkout to 1, ivSchedule to 2 and btnFun to 3; any other id does
			// nothing.
			switch (v.getId()) {
				case R.id.ivFeed:
					goMainActivity(0);
					break;
				case R.id.ivWorkout:
					goMainActivity(1);
					break;
				case R.id.ivSchedule:
					goMainActivity(2);
					break;
				case R.id.btnFun:
					goMainActivity(3);
					break;
				default:
					break;

			}
		}
	};

	private void initBanner() {
		imageViewList = new ArrayList<>();
		dotList = new ArrayList<>();
		// Old dots are removed so that repeated loads don't stack dots.
		vDot.removeAllViews();
		int i = 0;
		for (Ad ad : ads) {
			ImageView iv = new ImageView(getContext());
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			displayImage(ad.fimg, iv);
			imageViewList.add(iv);

			ImageView dot = new ImageView(getContext());
			// The first dot starts lit to match adIndex, which is reset to 0 below.
			if (i == 0) {
				dot.setImageResource(R.drawable.viewpager_on);
			} else {
				dot.setImageResource(R.drawable.viewpager_off);
			}
			// Dots are 8dp squares with 5dp margins on each side, converted to pixels for this
			// screen.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(Util.dip2px(getContext(), 8), Util.dip2px(getContext(), 8)));
			lp.leftMargin = Util.dip2px(getContext(), 5);
			lp.rightMargin = Util.dip2px(getContext(), 5);
			vDot.addView(dot, lp);
			dotList.add(dot);

			i++;
		}

		// Must follow the list replacement so that the pager's page count matches the new ads.
		viewPager.getAdapter().notifyDataSetChanged();
		adIndex = 0;
		resetTimer();
	}

	/**
	 * Cancels any running timer and starts one with both its first delay and its period at
	 * inv*1000 ms. The task runs on the Timer's own thread, so it only posts a message; the pager
	 * is moved in handler.
	 */
	void resetTimer() {
		if (timer != null) {
			try {
				timer.cancel();
			} catch (Exception e) {

			}
		}

		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}, inv * 1000, inv * 1000);
	}

	@Override
	public void onDestroy() {
		// Cancelling here stops further ticks from reaching a destroyed view.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}



	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Example: with 3 ads, adIndex 2 becomes 3, which is not below 3, so it wraps to 0 and
			// the first ad is shown.
			adIndex++;
			if (adIndex >= ads.size()) {
				adIndex = 0;
			}
			viewPager.setCurrentItem(adIndex);
		}

	};

}
