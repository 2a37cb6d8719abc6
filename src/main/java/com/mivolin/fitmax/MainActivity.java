/*
 * Hosts four tabbed child activities for feed, workout, schedule and profile inside a TabHost,
 * switched from a separate RadioGroup bar. onCreate loads both icon sets, adds the tabs, picks
 * icons by whether the HttpClient singleton reports a corporate account, then opens the tab named
 * by the "show" intent extra. Later taps reach onCheckedChanged, which passes the button id to
 * showFragment. That switch is shared by both paths and accepts either a radio button id or a tab
 * index 0 to 3. A corporation's bottom image, when it has one, is shown behind the bar.
 */
package com.mivolin.fitmax;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.mivolin.fitmax.model.Corporation;
import com.mivolin.fitmax.util.HttpClient;
import com.mivolin.fitmax.util.Util;

public class MainActivity extends ActivityGroup implements RadioButton.OnCheckedChangeListener {
    private static final String TAG = MainActivity.class.getSimpleName();
    private TabHost mTabHost = null;
    private RadioGroup rgMain;
    private RadioButton radioButton0;
    private RadioButton radioButton1;
    private RadioButton radioButton2;
    private RadioButton radioButton3;
    private ViewGroup layoutMainBottom;
    /**
     * Each tab has a White and a Common icon. Common is used on both tab indicators and radio
     * buttons in corporate mode; otherwise White is used on the indicators only.
     */
    private Drawable feedWhiteDrawable;
    private Drawable feedCommonDrawable;
    private Drawable workoutWhiteDrawable;
    private Drawable workoutCommonDrawable;
    private Drawable scheduleWhiteDrawable;
    private Drawable scheduleCommonDrawable;
    private Drawable profileWhiteDrawable;
    private Drawable profileCommonDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // isCorp is read once here, so icons chosen below do not follow a later change of account
        // type until the activity is created again.
        HttpClient httpClient = HttpClient.getInstance(this);
        boolean isCorp = httpClient.isCorp();

        Util.logD(TAG, "start " + isCorp);

        // Drawable
        feedWhiteDrawable = getResources().getDrawable(R.drawable.tab_feed_over);
        feedCommonDrawable = getResources().getDrawable(R.drawable.tab_feed_common);
        workoutWhiteDrawable = getResources().getDrawable(R.drawable.tab_workout_over);
        workoutCommonDrawable = getResources().getDrawable(R.drawable.tab_workout_common);
        scheduleWhiteDrawable = getResources().getDrawable(R.drawable.tab_schedule_over);
        scheduleCommonDrawable = getResources().getDrawable(R.drawable.tab_schedule_common);
        profileWhiteDrawable = getResources().getDrawable(R.drawable.tab_profile_over);
        profileCommonDrawable = getResources().getDrawable(R.drawable.tab_profile_common);

        mTabHost = (TabHost) findViewById(R.id.TabHost01);
        // Intent-backed tabs need setup with a LocalActivityManager before addTab; without it
        // TabHost throws when the first Intent tab is added.
        mTabHost.setup(getLocalActivityManager());

        // These tags must match the strings in showFragment's setCurrentTabByTag calls; renaming
        // one without the other leaves that tab unreachable from the bar.
        TabHost.TabSpec feedTabSpec = mTabHost.newTabSpec("tab_feed");
        feedTabSpec.setIndicator(getString(R.string.main_tab_feed), isCorp ? feedCommonDrawable : feedWhiteDrawable);
        feedTabSpec.setContent(new Intent(getBaseContext(), FeedActivity.class));
        mTabHost.addTab(feedTabSpec);

        TabHost.TabSpec workoutTabSpec = mTabHost.newTabSpec("tab_workout");
        workoutTabSpec.setIndicator(getString(R.string.main_tab_workout), isCorp ? workoutCommonDrawable : workoutWhiteDrawable);
        workoutTabSpec.setContent(new Intent(getBaseContext(), WorkOutActivity.class));
        mTabHost.addTab(workoutTabSpec);

        TabHost.TabSpec scheduleTabSpec = mTabHost.newTabSpec("tab_schedule");
        scheduleTabSpec.setIndicator(getString(R.string.main_tab_schedule), isCorp ? scheduleCommonDrawable : scheduleWhiteDrawable);
        scheduleTabSpec.setContent(new Intent(getBaseContext(), ScheduleActivity.class));
        mTabHost.addTab(scheduleTabSpec);

        TabHost.TabSpec profileTabSpec = mTabHost.newTabSpec("tab_profile");
        profileTabSpec.setIndicator(getString(R.string.main_tab_profile), isCorp ? profileCommonDrawable : profileWhiteDrawable);
        profileTabSpec.setContent(new Intent(getBaseContext(), ProfileActivity.class));
        mTabHost.addTab(profileTabSpec);

        rgMain = (RadioGroup) findViewById(R.id.rgMain);
        radioButton0 = (RadioButton) findViewById(R.id.radioButton0);
        radioButton1 = (RadioButton) findViewById(R.id.radioButton1);
        radioButton2 = (RadioButton) findViewById(R.id.radioButton2);
        radioButton3 = (RadioButton) findViewById(R.id.radioButton3);

        // Only corporate mode replaces the bar icons; in other mode the radio buttons keep
        // whatever the layout gives them.
        if (isCorp) {
            radioButton0.setCompoundDrawablesWithIntrinsicBounds(null, feedCommonDrawable, null, null);
            radioButton1.setCompoundDrawablesWithIntrinsicBounds(null, workoutCommonDrawable, null, null);
            radioButton2.setCompoundDrawablesWithIntrinsicBounds(null, scheduleCommonDrawable, null, null);
            radioButton3.setCompoundDrawablesWithIntrinsicBounds(null, profileCommonDrawable, null, null);
        }

        // The default -1 matches no case in showFragment, so without the extra the host stays on
        // the tab it already shows. With show=2 it goes to tab_schedule.
        int id = getIntent().getIntExtra("show", -1);
        showFragment(id);

        // Listeners are attached after the initial tab switch, so nothing done to the buttons
        // before this point calls onCheckedChanged.
        radioButton0.setOnCheckedChangeListener(this);
        radioButton1.setOnCheckedChangeListener(this);
        radioButton2.setOnCheckedChangeListener(this);
        radioButton3.setOnCheckedChangeListener(this);

        layoutMainBottom = (ViewGroup) findViewById(R.id.layoutMainBottom);

        ImageView bottomBg = (ImageView) findViewById(R.id.bottomBg);
        Corporation corp = httpClient.getCorporation();
        // A missing corporation or an empty bottom value both hide the image with GONE, so it
        // takes no space in the layout.
        if (corp != null && !TextUtils.isEmpty(corp.bottom)) {
            Util.displayImage(this, corp.bottom, bottomBg);
            bottomBg.setVisibility(View.VISIBLE);
        } else {
            bottomBg.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items added leaves the options menu empty.
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A RadioGroup fires for the button losing its check as well as the one gaining it.
        // Tapping radioButton2 while radioButton0 is checked gives radioButton0 false, which is
        // ignored, and radioButton2 true, which opens tab_schedule.
        if (isChecked) {
            Util.logD(TAG, "radio button check change");
            showFragment(buttonView.getId());
        }
    }

    /**
     * Takes either a radio button resource id or a plain tab index; all case labels must be
     * distinct constants, so an id equal to 0 through 3 would not compile. Unknown values change
     * nothing.
     */
    private void showFragment(int id) {
        switch (id) {
            case R.id.radioButton0:
            case 0:
                mTabHost.setCurrentTabByTag("tab_feed");
                break;
            case R.id.radioButton1:
            case 1:
                mTabHost.setCurrentTabByTag("tab_workout");
                if (radioButton1.isChecked()) {
                }
                break;
            case R.id.radioButton2:
            case 2:
                mTabHost.setCurrentTabByTag("tab_schedule");
                break;
            case R.id.radioButton3:
            case 3:
                mTabHost.setCurrentTabByTag("tab_profile");
                break;
            default:

                break;
        }
    }
}
