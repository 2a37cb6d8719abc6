package com.mivolin.fitmax;

import com.mivolin.fitmax.widget.BaseFragment;

public class SaveWorkoutFragment extends BaseFragment {
    private static final String TAG = SaveWorkoutFragment.class.getSimpleName();

    @Override
    protected int rootViewId() {
        return R.layout.fragment_save_workout;
    }
}
