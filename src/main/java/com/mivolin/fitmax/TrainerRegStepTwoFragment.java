/*
 * Collects the second step of a trainer sign-up and submits it in one trainer_register request.
 * The email, user name, password and type arrive as fragment arguments, and the rest comes from
 * this screen's fields, the chosen country code and the photo taken through the base class's photo
 * menu. The terms checkbox's listener turns the sign-up button on and off. A country is picked in
 * a CountryCodeFragment, which reports back through selectedCountryCode. A successful response
 * shows a dialog whose button pops two or three back-stack entries.
 */
package com.mivolin.fitmax;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivolin.fitmax.model.CountryCode;
import com.mivolin.fitmax.util.Constants;
import com.mivolin.fitmax.util.RespJSON;
import com.mivolin.fitmax.util.Util;
import com.mivolin.fitmax.widget.AutoFind;
import com.mivolin.fitmax.widget.BaseFragment;
import com.mivolin.fitmax.widget.DatePickerTextView;
import com.mivolin.fitmax.widget.GenderPickerTextView;
import com.jph.takephoto.model.TImage;

import java.io.File;

public class TrainerRegStepTwoFragment extends BaseFragment implements CountryCodeFragment.CountryCodeFragmentDelegate {
    private static final String TAG = TrainerRegStepTwoFragment.class.getSimpleName();

    @AutoFind
    private ScrollView svBody;
    @AutoFind
    private EditText editMobile;
    @AutoFind
    private GenderPickerTextView textGender;
    @AutoFind
    private DatePickerTextView textBirthday;
    @AutoFind
    private EditText editTrainingAreas;
    @AutoFind
    private EditText editQualifications;
    @AutoFind
    private EditText editAward;
    @AutoFind
    private EditText editPersonalInterests;
    @AutoFind
    private EditText editTrainingPhilosophy;
    @AutoFind
    private EditText editSelfIntroduction;
    @AutoFind
    private TextView textCountry;
    @AutoFind
    private CheckBox checkboxTerm;
    @AutoFind
    private ImageButton btnSignUp;
    @AutoFind
    private ImageView imgPhoto;

    private String email;
    private String userName;
    private String password;
    private String type;
    private CountryCode countryCode;

    @Override
    protected int rootViewId() {
        return R.layout.fragment_trainer_reg_step_two;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The base class supplies ivLogo, tvTitle and topBarBg, and a layout may lack them, so
        // each is null-checked. Only ivLogo is checked before tvTitle is used.
        if(ivLogo != null) {
            ivLogo.setVisibility(View.INVISIBLE);
            tvTitle.setVisibility(View.VISIBLE);
        }
        if(topBarBg != null) {
            topBarBg.setVisibility(View.INVISIBLE);
        }
        // These keys must match the arguments put in by the fragment that opens this one. A
        // missing key leaves its field null, and that null is passed unchanged to
        // trainer_register.
        if(getArguments() != null) {
            type = getArguments().getString("type");
            email = getArguments().getString("email");
            userName = getArguments().getString("userName");
            password = getArguments().getString("password");
        }
        // A country already chosen is kept when the view is rebuilt, for example after coming back
        // from the country picker. Only a first visit installs the default.
        if(countryCode == null) setCountryCode(Constants.DEFAULT_COUNTRY_CODE);
        return rootView;
    }

    @Override
    public void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initViews(inflater, container, savedInstanceState);
        // Touching anywhere in the scrolling body dismisses the soft keyboard.
        svBody.setOnTouchListener(Util.getHideKeyboardOnTouchListener(getActivity()));
        checkboxTerm.setOnCheckedChangeListener(checkChangeListener);
        imgPhoto.setOnClickListener(photoClickListener);
        textCountry.setOnClickListener(countryClickListener);
        btnSignUp.setOnClickListener(signUpClickListener);
        Util.setButtonStateChangeListener(btnSignUp);
        tvTitle.setText("");
    }

    @Override
    protected void takePhotoSuccess(TImage image) {
        super.takePhotoSuccess(image);
        displayImage(image.getOriginalPath(), imgPhoto);
    }

    /**
     * Shows the raw code string, while setCountryCode shows CountryCode.toString(). Neither method
     * changes what the other one stores.
     */
    public void countryCodeUpdate(String code) {
        textCountry.setText(code);
    }

    private void hideSoftInput() {
        Util.hideSoftInput(getActivity(), editMobile);
    }

    @Override
    public void onPause() {
        // The keyboard is hidden before the fragment goes to the background, so it does not stay
        // open over the next screen.
        hideSoftInput();
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only results whose extras carry a "data" Bitmap. Without an intent or extras the
        // image is left unchanged.
        if (data == null) return;
        Bundle bundle = data.getExtras();
        if (bundle == null) return;
        Bitmap photo = (Bitmap) bundle.get("data");
        imgPhoto.setImageBitmap(photo);
    }

    private View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Util.logD(TAG, "click photo button");
            // The current time in milliseconds names the target file in the cache directory, so
            // each capture gets a new file instead of overwriting an earlier one.
            showTakePhotoMenu(new File(Util.getCacheDirectory(getContext()), System.currentTimeMillis() + ".jpg"));
        }
    };

    private View.OnClickListener countryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CountryCodeFragment fragment = new CountryCodeFragment();
            // Registering this fragment as delegate routes the user's choice back to
            // selectedCountryCode below.
            fragment.setDelegate(TrainerRegStepTwoFragment.this);
            goNextFragment(fragment);
        }
    };

    private View.OnClickListener signUpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String mobile = editMobile.getText().toString();
            String gender = textGender.getSelectedRowValue();
            String selfIntroduction = editSelfIntroduction.getText().toString();
            String trainingAreas = editTrainingAreas.getText().toString();
            String qualifications = editQualifications.getText().toString();
            String award = editAward.getText().toString();
            String personalInterests = editPersonalInterests.getText().toString();
            String trainingPhilosophy = editTrainingPhilosophy.getText().toString();

            String msg = "";
            // Only mobile, gender and birthday are required. The profile text fields may be empty
            // and are sent as empty strings. For example, an empty mobile sets msg, the warning
            // dialog appears, and no request is made.
            if(TextUtils.isEmpty(mobile) || TextUtils.isEmpty(gender) || textBirthday.getDate() == null) {
                msg = getString(R.string.reg_message_step_two_error);
            }
            if(!TextUtils.isEmpty(msg)) {
                showWarnDialog(msg);
            }
            else {
                // getCountryCode() falls back to the default when nothing was picked. The two
                // empty strings fill the two request slots that follow selfIntroduction.
                httpClient().trainer_register(email, password, type, userName, gender, getCountryCode().code, mobile, selfIntroduction, "", "",
                            qualifications, trainingAreas, award, personalInterests, trainingPhilosophy, textBirthday.getDate(),
                            getTakePhotoOriginalFile(), httpClient().new HttpClientHandler(){
                        @Override
                        public void onSuccess(RespJSON resp) {
                            // An apiResult of 0 counts as success. Any other value shows the
                            // server's apiMessage instead.
                            if(resp.apiResult() == 0) {
                                showSuccessDialog(getString(R.string.reg_success_msg), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Log.d(TAG, "onClick: "+v);
                                        Log.d(TAG, "onClick: "+ getFragmentManager().findFragmentByTag(MemberLoadFragment.class.getSimpleName()));
                                        Log.d(TAG, "onClick: "+ getBaseActivity().getRfClazz());
                                        // The fragment manager is searched by the class's simple
                                        // name as tag. When a MemberLoadFragment is present, or
                                        // the activity's getRfClazz() is non-null, three entries
                                        // are popped. Otherwise two are popped.
                                        if(getFragmentManager().findFragmentByTag(MemberLoadFragment.class.getSimpleName()) != null) {
                                            Log.d(TAG, "popBackStack: 1");
                                            getFragmentManager().popBackStack();
                                            getFragmentManager().popBackStack();
                                            getFragmentManager().popBackStack();
                                        }
                                        else if (getBaseActivity().getRfClazz() != null) {
                                            Log.d(TAG, "popBackStack: 2");
                                            getFragmentManager().popBackStack();
                                            getFragmentManager().popBackStack();
                                            getFragmentManager().popBackStack();
                                        } else {
                                            Log.d(TAG, "popBackStack: 3");
                                            getFragmentManager().popBackStack();
                                            getFragmentManager().popBackStack();
                                        }
                                    }
                                });
                            }
                            else {
                                showFailureDialog(resp.apiMessage());
                            }
                        }
                    });
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // This reads the checkbox directly rather than using isChecked, which gives the same
            // state. The filter makes the button look released when enabled and pressed when
            // disabled.
            if(checkboxTerm.isChecked()) {
                btnSignUp.setEnabled(true);
                btnSignUp.getBackground().setColorFilter(new ColorMatrixColorFilter(Util.BUTTON_RELEASED));
            }
            else {
                btnSignUp.setEnabled(false);
                btnSignUp.getBackground().setColorFilter(new ColorMatrixColorFilter(Util.BUTTON_PRESSED));
            }
        }
    };

    @Override
    public void selectedCountryCode(CountryCode countryCode) {
        setCountryCode(countryCode);
    }

    public CountryCode getCountryCode() {
        // The default country is assigned lazily, so callers never get null even if
        // setCountryCode(null) was called.
        if(countryCode == null) {
            countryCode = Constants.DEFAULT_COUNTRY_CODE;
        }
        return countryCode;
    }

    public void setCountryCode(CountryCode countryCode) {
        this.countryCode = countryCode;
        // Before the views are bound, only the field is stored. The label is set again in
        // initViews or on the next call. Reading back through getCountryCode() means a null
        // argument shows the default country.
        if( textCountry != null) {
            textCountry.setText(getCountryCode().toString());
        }
    }
}
