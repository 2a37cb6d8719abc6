/*
 * Fragment whose only own behavior is supplying its layout through rootViewId; everything else
 * comes from BaseFragment.
 */
package com.mivolin.fitmax;

import android.view.View;

import com.mivolin.fitmax.widget.BaseFragment;

public class DiscoverLoadFragment extends BaseFragment {

    private static final String TAG = DiscoverLoadFragment.class.getSimpleName();

    private View rootView;

    @Override
    protected int rootViewId() {
        return R.layout.fragment_discover_load;
    }
}
