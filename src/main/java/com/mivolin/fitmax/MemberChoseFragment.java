/*
 * Entry screen where the user picks between signing in and joining, each opening the next fragment
 * in a new transaction. On creating its view it hides the logo and top bar and shows the title. If
 * the client already reports a signed-in session, it refreshes the profile first and opens
 * HomeActivity once that succeeds.
 */
package com.mivolin.fitmax;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mivolin.fitmax.util.RespJSON;
import com.mivolin.fitmax.util.Util;
import com.mivolin.fitmax.widget.AutoFind;
import com.mivolin.fitmax.widget.BaseFragment;

public class MemberChoseFragment extends BaseFragment {
    private static final String TAG = MemberChoseFragment.class.getSimpleName();

    @AutoFind
    private Button btnSignin;
    @AutoFind
    private Button btnJoinnow;

    @Override
    protected int rootViewId() {
        return R.layout.fragment_member_chose;
    }

    /**
     * Built when the fragment is constructed and shared by both buttons; it starts a transaction
     * per click and dispatches on the clicked view's id.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            switch (v.getId()) {
                case R.id.btnSignin:
                    Util.logD(TAG, "click btnSignin");
                    Util.goNextFragment(transaction, new MemberLoadFragment());
                    break;
                case R.id.btnJoinnow:
                    Util.logD(TAG, "click btnJoinnow");
                    Util.goNextFragment(transaction, new MemberCreateFragment());
                    break;
                default:
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must run first: ivLogo, tvTitle, topBarBg and rootView used below are BaseFragment
        // fields read only after it.
        super.onCreateView(inflater, container, savedInstanceState);
        // Only ivLogo is null-checked; tvTitle is assumed present whenever ivLogo is.
        if (super.ivLogo != null) {
            super.ivLogo.setVisibility(View.INVISIBLE);
            super.tvTitle.setVisibility(View.VISIBLE);
        }

        if (super.topBarBg != null) {
            super.topBarBg.setVisibility(View.INVISIBLE);
        }

        // Only a session the client already reports as signed in triggers the refresh; otherwise
        // the chooser simply stays on screen.
        if (this.httpClient().isSignined()) {
            httpClient().refresh_profile(httpClient().new HttpClientHandler() {
                @Override
                public void onSuccess(RespJSON resp) {
                    // Checked again after the refresh, so a refresh that leaves the session signed
                    // out does not open the home screen.
                    if (httpClient().isSignined()) {
                        Intent intent = new Intent(getActivity(), HomeActivity.class);
                        getActivity().startActivity(intent);
                    }
                }
            });
        }
        return rootView;
    }

    @Override
    public void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initViews(inflater, container, savedInstanceState);
        // The buttons are not looked up here; this relies on them being set before initViews
        // reaches this line.
        btnSignin.setOnClickListener(itemClickListener);
        btnJoinnow.setOnClickListener(itemClickListener);
    }

}
