/*
 * Shows workout and gym statistics as two tabs over a ViewPager, each tab holding a child
 * fragment. pages and titles are filled in the same order, so index i of each describes the same
 * tab, and the pager adapter reads both by position. The tab strip takes its labels from
 * getPageTitle through setupWithViewPager.
 */
package com.mivolin.fitmax;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.mivolin.fitmax.widget.AutoFind;
import com.mivolin.fitmax.widget.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class StatisticsFragment extends BaseFragment {
    private static final String TAG = StatisticsFragment.class.getSimpleName();

    @AutoFind
    private TabLayout tabLayout;

    @AutoFind
    private ViewPager viewPager;

    private List<Fragment> pages;
    private List<String> titles;

    /**
     * Created once with this fragment, so the same two page instances are handed to the pager
     * every time initViews runs.
     */
    ProfileWorkoutFragment workoutFragment = new ProfileWorkoutFragment();
    ProfileGymFragment gymFragment = new ProfileGymFragment();

    @Override
    protected int rootViewId() {
        return R.layout.fragment_statistics;
    }

    @Override
    public void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initViews(inflater, container, savedInstanceState);

        pages = new ArrayList<>();
        titles = new ArrayList<>();

        pages.add(workoutFragment);
        titles.add(getString(R.string.workout));
        pages.add(gymFragment);
        titles.add(getString(R.string.gym));

        // Uses the child fragment manager because the pages are nested inside this fragment rather
        // than in the activity.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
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
        });

        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}
            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });

        // When httpClient().isCorp() is true the tab strip gets its own indicator, background and
        // text colours.
        if (httpClient().isCorp()) {
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.h787878));
            tabLayout.setBackgroundColor(getResources().getColor(R.color.h999999));
            tabLayout.setTabTextColors(getResources().getColor(R.color.h555555), getResources().getColor(R.color.white));
        }
    }
}
