/*
 * First corporate sign-up screen: it fetches a list of affiliations from the server into a picker,
 * then checks the email, username and password the user types before handing them to
 * CorporateRegStepTwoFragment. The fetch runs from onCreateView only while affiliations is still
 * null, so a list that came back empty is requested again the next time the view is created. The
 * next button carries the four values forward in a Bundle under fixed string keys that the second
 * step reads back by name.
 */
package com.mivolin.fitmax;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivolin.fitmax.model.Corporation;
import com.mivolin.fitmax.util.RespJSON;
import com.mivolin.fitmax.util.Util;
import com.mivolin.fitmax.widget.AutoFind;
import com.mivolin.fitmax.widget.BaseFragment;
import com.mivolin.fitmax.widget.PickerDialogTextView;

import java.util.ArrayList;
import java.util.List;

public class CorporateRegStepOneFragment extends BaseFragment {

    private static final String TAG = CorporateRegStepOneFragment.class.getSimpleName();

    @AutoFind
    private ScrollView svBody;

    @AutoFind
    private ImageButton btnNext;
    @AutoFind
    private PickerDialogTextView<Corporation, Integer> autoEditAffiliation;
    @AutoFind
    private EditText editEmail;
    @AutoFind
    private EditText editUsername;
    @AutoFind
    private EditText editPassword;
    @AutoFind
    private EditText editConfirmPassword;

    private List<Corporation> affiliations;

    private ArrayAdapter<String> arrayAdapter;

    @Override
    protected int rootViewId() {
        return R.layout.fragment_corporate_reg_step_one;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (ivLogo != null) {
            ivLogo.setVisibility(View.INVISIBLE);
            tvTitle.setVisibility(View.VISIBLE);
        }

        if (topBarBg != null) {
            topBarBg.setVisibility(View.INVISIBLE);
        }

        if (affiliations == null) {
            this.loadData();
        }

        return rootView;
    }

    private void loadData() {
        httpClient().affiliation_list(httpClient().new HttpClientHandler() {
            @Override
            public void onSuccess(RespJSON resp) {
                // A non-zero apiResult is ignored: no message is shown and the picker rows are not
                // touched.
                if (resp.apiResult() == 0) {
                    JSONArray list = resp.apiList();
                    // When the list is missing or empty, affiliations is not reassigned, so
                    // setRows below gets its previous value, which is null on the first load.
                    if (list != null && list.size() > 0) {
                        affiliations = new ArrayList<Corporation>();
                        for (int i = 0; i < list.size(); i++) {
                            JSONObject json = list.getJSONObject(i);
                            Corporation corporation = new Corporation(json);
                            affiliations.add(corporation);
                        }
                    }

                    autoEditAffiliation.setRows(affiliations);
                    // Preselects row 0, so the next button reads the first affiliation unless the
                    // user picks another.
                    autoEditAffiliation.setSelectedIndex(0);

                }
            }
        });
    }

    @Override
    public void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initViews(inflater, container, savedInstanceState);

        svBody.setOnTouchListener(Util.getHideKeyboardOnTouchListener(getActivity()));

        // nextClickListener is a field initializer, so it already exists by the time initViews
        // attaches it.
        btnNext.setOnClickListener(nextClickListener);
    }

    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Util.logD(TAG, "click nextButton");
            String affiliation = autoEditAffiliation.getSelectedRowValue().toString();
            String email = editEmail.getText().toString();
            // The checks run in a fixed order and stop at the first failure with a single warning:
            // email format, non-empty username, password of at least 6 characters, then a matching
            // confirmation.
            if(!Util.checkEmailFormat(email)) {
                showWarnDialog(getString(R.string.reg_message_email_error));
                return;
            }


            String userName = editUsername.getText().toString();
            if(Util.stringEmpty(userName)){
                showWarnDialog(getString(R.string.reg_message_username_error));
                return;
            }

            String password = editPassword.getText().toString();
            String confirmPassword = editConfirmPassword.getText().toString();

            // Example: "abc12" has 5 characters and is rejected here, before the confirmation is
            // ever compared.
            if(TextUtils.isEmpty(password) || password.length() < 6) {
                showWarnDialog(getString(R.string.reg_message_password_error));
                return;
            }

            if(!password.equals(confirmPassword)) {
                showWarnDialog(getString(R.string.reg_message_confirmpassword_error));
                return;
            }

            CorporateRegStepTwoFragment corporateRegStepTwoFragment = new CorporateRegStepTwoFragment();
            Bundle bundle = new Bundle();
            // These keys must match the names CorporateRegStepTwoFragment passes to getString in
            // its onCreateView, or the second step receives null.
            bundle.putString("affiliation", affiliation);
            bundle.putString("email", email);
            bundle.putString("userName", userName);
            bundle.putString("password", password);
            corporateRegStepTwoFragment.setArguments(bundle);
            goNextFragment(corporateRegStepTwoFragment);
        }
    };

    private void hideSoftInput() {
        Util.hideSoftInput(getActivity(),editEmail);
        Util.hideSoftInput(getActivity(),editUsername);
        Util.hideSoftInput(getActivity(),editPassword);
        Util.hideSoftInput(getActivity(),editConfirmPassword);
    }

    @Override
    public void onPause() {
        // Hides the keyboard for all four fields before the fragment leaves the foreground.
        this.hideSoftInput();
        super.onPause();
    }
}
