/*
 * Lets a new member choose trainer or corporate registration, each button opening the first step
 * of that flow through BaseFragment's goNextFragment. Its view setup hides the logo and top bar
 * and shows the title, the same way as the sign-in chooser.
 */
package com.mivolin.fitmax;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.mivolin.fitmax.util.Util;
import com.mivolin.fitmax.widget.AutoFind;
import com.mivolin.fitmax.widget.BaseFragment;

public class MemberCreateFragment extends BaseFragment {
    private static final String TAG = MemberCreateFragment.class.getSimpleName();
    @AutoFind
    private ImageButton but_trainer;
    @AutoFind
    private ImageButton but_corporate;


    @Override
    protected int rootViewId() {
        return R.layout.fragment_member_create;
    }

    /**
     * One listener serves both image buttons; any other id falls to default and does nothing.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Util.logD(TAG, "click button");
            switch (v.getId()) {
                case R.id.but_trainer:
                    Util.logD(TAG, "click but_trainer");
                    // Unlike the chooser screen, navigation here goes through BaseFragment's own
                    // goNextFragment rather than a transaction built in the listener.
                    goNextFragment(new TrainerRegStepOneFragment());
                    break;
                case R.id.but_corporate:
                    Util.logD(TAG, "click but_corporate");
                    goNextFragment(new CorporateRegStepOneFragment());
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Has to precede the field reads below, which depend on BaseFragment having built the
        // view.
        super.onCreateView(inflater, container, savedInstanceState);
        if (super.ivLogo != null) {
            super.ivLogo.setVisibility(View.INVISIBLE);
            super.tvTitle.setVisibility(View.VISIBLE);
        }

        if (super.topBarBg != null) {
            super.topBarBg.setVisibility(View.INVISIBLE);
        }
        return rootView;
    }

    @Override
    public void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initViews(inflater, container, savedInstanceState);
        // Both buttons must be set by the time super.initViews returns, since they are used
        // without null checks.
        but_trainer.setOnClickListener(itemClickListener);
        but_corporate.setOnClickListener(itemClickListener);
    }
}
