/*
 * Shows the about screen by giving its base fragment a layout resource and setting the screen
 * title after the base view setup has run.
 */
package com.mivolin.fitmax;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.mivolin.fitmax.widget.BaseFragment;

public class AboutFragment extends BaseFragment {

    private static final String TAG = AboutFragment.class.getSimpleName();

    @Override
    protected int rootViewId() {
        return R.layout.fragment_about;
    }

    @Override
    public void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initViews(inflater, container, savedInstanceState);
        setTitle(R.string.title_about);
    }
}
