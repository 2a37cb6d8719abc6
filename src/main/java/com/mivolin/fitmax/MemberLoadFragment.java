/*
 * Sign-in form that checks both fields are filled, calls the client's login, and on a signed-in
 * result opens HomeActivity. The remember-me box decides what is stored through Setting: a Y flag
 * with the email, member id and session key, or an N flag with those three cleared. On the next
 * visit onCreateView reads the flag and email back to restore the box and prefill the email field.
 * Further links open account creation and password recovery.
 */
package com.mivolin.fitmax;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mivolin.fitmax.model.Setting;
import com.mivolin.fitmax.util.RespJSON;
import com.mivolin.fitmax.util.Util;
import com.mivolin.fitmax.widget.AutoFind;
import com.mivolin.fitmax.widget.BaseFragment;

public class MemberLoadFragment extends BaseFragment {
    private static final String TAG = MemberLoadFragment.class.getSimpleName();
    @AutoFind
    private EditText editEmail;
    @AutoFind
    private EditText editPassword;
    @AutoFind
    private CheckBox checkRemeberme;
    @AutoFind
    private TextView textFogot;
    @AutoFind
    private ImageButton btnSignin;
    @AutoFind
    private ImageButton btnCreate;
    /**
     * Hold the values of the last sign-in attempt; they are overwritten on each tap of the sign-in
     * button.
     */
    private String email;
    private String password;


    @Override
    protected int rootViewId() {
        return R.layout.fragment_member_load;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (super.ivLogo != null) {
            super.ivLogo.setVisibility(View.INVISIBLE);
            super.tvTitle.setVisibility(View.VISIBLE);
        }

        if (super.topBarBg != null) {
            super.topBarBg.setVisibility(View.INVISIBLE);
        }

        // Only a stored Y or y restores the box; any other stored value leaves it unchecked and
        // the email field as laid out.
        if ("Y".equalsIgnoreCase(Setting.valueOf(getContext(), "remember_me", ""))) {
            this.checkRemeberme.setChecked(true);
            // This local shadows the email field, so the restored address is not kept as the last
            // attempt.
            String email = Setting.valueOf(getContext(), "email", "");
            if (!TextUtils.isEmpty(email)) {
                this.editEmail.setText(email);
            }
        }

        return rootView;
    }

    @Override
    public void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initViews(inflater, container, savedInstanceState);
        btnSignin.setOnClickListener(itemClickListener);
        btnCreate.setOnClickListener(itemClickListener);
        textFogot.setOnClickListener(itemClickListener);

        // Applied only to the two image buttons; the forgot-password text keeps its plain click
        // behaviour.
        Util.setButtonStateChangeListener(btnSignin);
        Util.setButtonStateChangeListener(btnCreate);
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Util.logD(TAG, "click button");
            switch (v.getId()) {
                case R.id.btnSignin:
                    email = editEmail.getText().toString();
                    password = editPassword.getText().toString();
                    // Text is not trimmed, so a lone space counts as filled and is sent to login
                    // as typed.
                    if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
                        showWarnDialog(getString(R.string.please_fill_in_all_field));
                    } else {
                        signIn(email, password);
                    }
                    break;
                case R.id.btnCreate:
                    Util.logD(TAG, "click btnCreate");
                    goNextFragment(new MemberCreateFragment());
                    break;
                case R.id.textFogot:
                    Util.logD(TAG, "click tv_fogot");
                    goNextFragment(new FogotPasswordFragment());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The outcome is read from the client's state inside onSuccess, not from resp. Only when the
     * client then reports a signed-in session is anything saved or the home screen opened;
     * otherwise resp's API message is shown in a failure dialog.
     */
    private void signIn(final String email, String password) {
        httpClient().login(email, password, httpClient().new HttpClientHandler() {
            @Override
            public void onSuccess(RespJSON resp) {
                if (httpClient().isSignined()) {
                    // The box is read when the response arrives, not when the button was tapped,
                    // so toggling it while the request runs changes what is saved.
                    if (checkRemeberme.isChecked()) {
                        Setting.saveSetting(getContext(), "remember_me", "Y");
                        Setting.saveSetting(getContext(), "email", email);
                        // The member id and session key come from the client after login, so they
                        // reflect the session just created.
                        Setting.saveSetting(getContext(), "mid", httpClient().getMember().realmGet$id());
                        Setting.saveSetting(getContext(), "session_key", httpClient().getSessionKey());
                    } else {
                        // Clearing to empty strings replaces the three stored values instead of
                        // keeping an earlier user's email and session.
                        Setting.saveSetting(getContext(), "remember_me", "N");
                        Setting.saveSetting(getContext(), "email", "");
                        Setting.saveSetting(getContext(), "mid", "");
                        Setting.saveSetting(getContext(), "session_key", "");
                    }
                    Intent intent = new Intent(getActivity(), HomeActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    showFailureDialog(resp.apiMessage());
                }
            }
        });
    }
}
