package com.mivolin.fitmax;

import com.mivolin.fitmax.widget.BaseFragment;

public class PastScheduleFragment extends BaseFragment {
    private static final String TAG = PastScheduleFragment.class.getSimpleName();

    @Override
    protected int rootViewId() {
        return R.layout.fragment_past_schedule;
    }
}
