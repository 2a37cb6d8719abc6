/*
 * Shows the signed-in user's profile header and a three-page pager of favourites, messages and
 * statistics, with three icon buttons that mirror the selected tab. onCreateView fills the header
 * from httpClient() and highlights the favourites icon. initViews wires the settings button, the
 * edit and photo clicks, the pager adapter and the tab listener. Tab selection drives the icon
 * highlight through selectFav, selectMsg and selectSta, and the icon buttons select tabs in turn.
 * Corporate accounts get their own colour scheme and icon set throughout.
 */
package com.mivolin.fitmax;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivolin.fitmax.util.Util;
import com.mivolin.fitmax.widget.AutoFind;
import com.mivolin.fitmax.widget.BaseFragment;
import com.mivolin.fitmax.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ProfileFragment extends BaseFragment {
    private static final String TAG = ProfileFragment.class.getSimpleName();

    @AutoFind
    private CircleImageView imageView;
    @AutoFind
    private ImageView ivEdit;
    @AutoFind
    private TextView tvName, tvType;
    @AutoFind
    private ViewGroup rlMember;

    @AutoFind
    public TabLayout tabLayout;

    @AutoFind
    private ViewPager viewPager;
    private  List<Fragment> pages;
    private List<String> titles;
    @AutoFind
    public ImageView ivFav;
    @AutoFind
    public ImageView ivSta;
    @AutoFind
    public ImageView ivMsg;
    @AutoFind
    public View line1;

    /**
     * Created with the fragment and reused as pager pages, so the handler below can reach the
     * favourites page directly.
     */
    FavouritesFragment favouritesFragment = new FavouritesFragment();
    StatisticsFragment statisticsFragment = new StatisticsFragment();
    MessageFragment messageFragment = new MessageFragment();

    @Override
    protected int rootViewId() {
        return R.layout.fragment_profile;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Assigned before super.onCreateView so the flag is already set while that call runs.
        showCorpLogo = true;
        super.onCreateView(inflater, container, savedInstanceState);
        // Trainers cannot edit from here: the pencil icon is hidden, and editOnClickListener
        // ignores their clicks.
        if(httpClient().getTrainer() != null ) {
            ivEdit.setVisibility(View.GONE);
        }
        // Sets the icon highlight to match tab 0, the starting selection, since the tab listener
        // added in initViews is not told about that first selection.
        selectFav();
        showMemberInfo();
        if (httpClient().isCorp()) {
            line1.setBackgroundColor(getResources().getColor(R.color.h666666));
            tvName.setTextColor(getResources().getColor(R.color.white));
        }
        return rootView;
    }

    /**
     * Later checks win. The label starts as the plain member text and becomes the corporation name
     * plus the corp suffix when a corporation exists. For trainers it becomes the trainer label,
     * or the trainer type's name when a type is set. A trainer in a corporation with a typed role
     * therefore shows only that type name.
     */
    void showMemberInfo() {
        tvName.setText(httpClient().getMember().realmGet$name());
        displayImage(httpClient().getMember().realmGet$photo(), imageView);
        String type = getString(R.string.fitmax_member);
        if (httpClient().getCorporation() != null) {
            type = httpClient().getCorporation().name + getString(R.string.corp_member);
        }
        if( httpClient().getTrainer() != null ){
            type = getString(R.string.trainer_instructor);
            if(httpClient().getTrainer().type != null) {
                type = httpClient().getTrainer().type.name;
            }
        }
        tvType.setText(type);
    }

    private View.OnClickListener profileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Util.logD(TAG, "click setting");
            goNextFragment(new SettingFragment());
        }
    };

    /**
     * Shared by the pencil icon and the member row; it opens ProfileEditFragment only for users
     * without a trainer record and otherwise does nothing.
     */
    private  View.OnClickListener editOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if( httpClient().getTrainer() == null ) {
                Util.logD(TAG, "click setting");
                goNextFragment(new ProfileEditFragment());
            }
        }
    };

    /**
     * Bound to the looper of the thread that builds the fragment. Message 1 refreshes the
     * favourite feed, 2 refreshes favourite trainers, and any other code is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    favouritesFragment.refreshFavFeed();
                    break;
                case 2:
                    favouritesFragment.reffreshFavTrainer();
                    break;
            }
        }
    };

    @Override
    public void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initViews(inflater, container, savedInstanceState);
        btnFun.setVisibility(View.VISIBLE);
        btnFun.setImageResource(R.drawable.icon_setting);
        btnFun.setContentDescription(getString(R.string.title_setting));
        btnFun.setOnClickListener(profileClickListener);
        tvTitle.setText(getString(R.string.title_profile));
        ivEdit.setOnClickListener(editOnClickListener);
        rlMember.setOnClickListener(editOnClickListener);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goImageFragment(httpClient().getMember().realmGet$photo());
            }
        });

        // The icon-to-tab mapping follows the page order built below (favourites 0, messages 1,
        // statistics 2), so the statistics icon selects tab 2 and the message icon selects tab 1.
        ivFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabLayout.getTabAt(0).select();
            }
        });
        ivSta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabLayout.getTabAt(2).select();
            }
        });
        ivMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabLayout.getTabAt(1).select();
            }
        });

        // pages and titles are parallel lists that the adapter reads by the same position, so
        // anything added to one must go into the other at the same index.
        pages = new ArrayList<>();
        titles = new ArrayList<>();

        pages.add(favouritesFragment);
        titles.add(getString(R.string.favourites));

        pages.add(messageFragment);
        titles.add(getString(R.string.messages));

        pages.add(statisticsFragment);
        titles.add(getString(R.string.statistics));

        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        };

        // setupWithViewPager builds the tabs from the adapter's titles, so it must follow
        // setAdapter. The listener then keeps the icon row in step with swipes and tab taps.
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Any position other than 0 or 1 is treated as statistics.
                if(tab.getPosition() == 0) {
                    selectFav();
                }
                else if (tab.getPosition() == 1) {
                    selectMsg();
                }
                else {
                    selectSta();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Corporate scheme: grey indicator and bar, grey text for unselected tabs and white for
        // the selected one.
        if( httpClient().isCorp() ) {
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.h787878));
            tabLayout.setBackgroundColor(getResources().getColor(R.color.h999999));
            tabLayout.setTabTextColors(getResources().getColor(R.color.h555555), getResources().getColor(R.color.white));
        }
    }

    /**
     * Each select method gives one icon its highlighted image and dark background and resets the
     * other two. For corporate accounts the images are then swapped for the common set, while the
     * backgrounds stay as set.
     */
    void selectFav() {
        Log.d(TAG, "selectFav: ");

        ivFav.setImageResource(R.drawable.but_favorite_over);
        ivFav.setBackgroundColor(getResources().getColor(R.color.h1f1f1f));

        ivSta.setImageResource(R.drawable.but_statistics);
        ivSta.setBackgroundColor(getResources().getColor(R.color.wo_track_4));

        ivMsg.setImageResource(R.drawable.but_message);
        ivMsg.setBackgroundColor(getResources().getColor(R.color.wo_track_4));

        // Replaces only the images; the backgrounds set above still apply.
        if(httpClient().isCorp()){
            ivFav.setImageResource(R.drawable.but_favorite_over_common);
            ivSta.setImageResource(R.drawable.but_statistics_common);
            ivMsg.setImageResource(R.drawable.but_message_common);
        }
    }

    void selectSta() {
        ivFav.setImageResource(R.drawable.but_favorite);
        ivFav.setBackgroundColor(getResources().getColor(R.color.wo_track_4));

        ivSta.setImageResource(R.drawable.but_statistics_over);
        ivSta.setBackgroundColor(getResources().getColor(R.color.h1f1f1f));

        ivMsg.setImageResource(R.drawable.but_message);
        ivMsg.setBackgroundColor(getResources().getColor(R.color.wo_track_4));

        if(httpClient().isCorp()){
            ivFav.setImageResource(R.drawable.but_favorite_common);
            ivSta.setImageResource(R.drawable.but_statistics_over_common);
            ivMsg.setImageResource(R.drawable.but_message_common);
        }
    }

    void selectMsg() {
        ivFav.setImageResource(R.drawable.but_favorite);
        ivFav.setBackgroundColor(getResources().getColor(R.color.wo_track_4));

        ivSta.setImageResource(R.drawable.but_statistics);
        ivSta.setBackgroundColor(getResources().getColor(R.color.wo_track_4));

        ivMsg.setImageResource(R.drawable.but_message_over);
        ivMsg.setBackgroundColor(getResources().getColor(R.color.h1f1f1f));

        if(httpClient().isCorp()){
            ivFav.setImageResource(R.drawable.but_favorite_common);
            ivSta.setImageResource(R.drawable.but_statistics_common);
            ivMsg.setImageResource(R.drawable.but_message_over_common);
        }
    }

}
