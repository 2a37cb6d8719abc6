/*
 * Second corporate sign-up screen: it takes the affiliation, email, username and password passed
 * from step one, collects a mobile number, country code, gender, birthday and a photo, and submits
 * them all in one corporate_register call. The country code lives in the countryCode field and
 * falls back to Constants.DEFAULT_COUNTRY_CODE; CountryCodeFragment reports a choice back through
 * selectedCountryCode, which stores it and refreshes textCountry. The terms checkbox enables and
 * disables the sign-up button. After a successful registration, the success dialog's button pops
 * the back stack two or three times depending on which screens are present.
 */
package com.mivolin.fitmax;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class CorporateRegStepTwoFragment extends BaseFragment implements CountryCodeFragment.CountryCodeFragmentDelegate{

    private static final String TAG = CorporateRegStepTwoFragment.class.getSimpleName();

    @AutoFind
    private ScrollView svBody;

    @AutoFind
    private CheckBox corporateCboxTerm;

    @AutoFind
    private ImageButton btnSignUp;

    @AutoFind
    private ImageView imgPhoto;

    @AutoFind
    private EditText editMobile;

    @AutoFind
    private TextView textCountry;

    @AutoFind
    private DatePickerTextView textBirthday;

    @AutoFind
    private GenderPickerTextView textGender;

    /**
     * Filled only by uploadPhotoHandler from the "image_data" bytes of its message.
     */
    private byte[] imgBytes;

    private String affiliation;
    private String email;
    private String userName;
    private String password;

    @Override
    protected int rootViewId() {
        return R.layout.fragment_corporate_reg_step_two;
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

        // Without arguments the four step-one fields stay null and are passed to
        // corporate_register as null.
        if (getArguments() != null) {
            this.affiliation = getArguments().getString("affiliation");
            this.email = getArguments().getString("email");
            this.userName = getArguments().getString("userName");
            this.password = getArguments().getString("password");
        }

        // Sets the default only when no code is held yet; a code chosen earlier is kept if the
        // view is created again, because the field outlives the view.
        if(countryCode == null) this.setCountryCode(Constants.DEFAULT_COUNTRY_CODE);


        return rootView;
    }

    @Override
    public void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initViews(inflater, container, savedInstanceState);

        svBody.setOnTouchListener(Util.getHideKeyboardOnTouchListener(getActivity()));

        corporateCboxTerm.setOnCheckedChangeListener(checkChangeListener);
        imgPhoto.setOnClickListener(photoClickListener);
        textCountry.setOnClickListener(countryClickListener);
        btnSignUp.setOnClickListener(signUpClickListener);

        Util.setButtonStateChangeListener(btnSignUp);
    }

    private View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Util.logD(TAG, "click photo button");
            // The file goes in the cache directory and is named after the current time in
            // milliseconds, so repeated taps get distinct names.
            showTakePhotoMenu(new File(Util.getCacheDirectory(getContext()), System.currentTimeMillis() + ".jpg"));
        }
    };

    private View.OnClickListener countryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CountryCodeFragment countryCodeFragment = new CountryCodeFragment();
            // Registers this fragment as the delegate so the picker can hand the chosen code back
            // through selectedCountryCode before popping itself.
            countryCodeFragment.setDelegate(CorporateRegStepTwoFragment.this);

            goNextFragment(countryCodeFragment);

        }
    };

    /**
     * Writes the text directly without touching the countryCode field, so the code sent at sign-up
     * does not change through this call.
     */
    public void countryCodeUpdate(String s) {
        textCountry.setText(s);
    }

    private View.OnClickListener signUpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String mobile = editMobile.getText().toString();
            String gender = textGender.getSelectedRowValue();

            String msg = "";
            // Mobile, gender and birthday must all be set; any one missing gives the same single
            // message. The photo and the country code are not checked here.
            if(TextUtils.isEmpty(mobile) || TextUtils.isEmpty(gender) || (textBirthday.getDate() == null)) {
                msg = getString(R.string.reg_message_step_two_error);
            }

            if(!TextUtils.isEmpty(msg)) {
                showWarnDialog(msg);
                return;
            } else {
                Log.d(TAG, "onClick: " + imgBytes);
                // The country code is read through getCountryCode, so the default is sent when
                // none was chosen, and the photo is taken from getTakePhotoOriginalFile rather
                // than from imgBytes.
                httpClient().corporate_register(email, password,
                            userName, gender,
                            getCountryCode().code, mobile,
                            affiliation, textBirthday.getDate(),
                            getTakePhotoOriginalFile(),
                            httpClient().new HttpClientHandler() {
                                @Override
                                public void onSuccess(RespJSON resp) {
                                    // apiResult 0 means success; any other value shows the
                                    // server's apiMessage in a failure dialog.
                                    if(resp.apiResult() == 0){
                                        showSuccessDialog(getString(R.string.reg_success_msg), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Return past the registration screens to where sign-up was started
                                                if (getFragmentManager().findFragmentByTag(MemberLoadFragment.class.getSimpleName()) != null) {
                                                    // This branch and the next both pop three entries;
                                                    // only the fallback below pops two.
                                                    Log.d(TAG, "popBackStack: 1");
                                                    getFragmentManager().popBackStack();
                                                    getFragmentManager().popBackStack();
                                                    getFragmentManager().popBackStack();
                                                } else if (getBaseActivity().getRfClazz()!=null) {
                                                    Log.d(TAG, "popBackStack: 2");
                                                    getFragmentManager().popBackStack();
                                                    getFragmentManager().popBackStack();
                                                    getFragmentManager().popBackStack();
                                                }else {
                                                    Log.d(TAG, "popBackStack: 3");
                                                    getFragmentManager().popBackStack();
                                                    getFragmentManager().popBackStack();
                                                }
                                            }
                                        });
                                    }else{

                                        showFailureDialog(resp.apiMessage());

                                    }

                                }
                            });
                }
        }
    };

    private DialogInterface.OnClickListener successCloseClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            goNextFragment(new MemberLoadFragment());
            dialog.dismiss();
        }
    };

    private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Reads the checkbox itself rather than isChecked; both hold the same state here.
            // Checked enables the button with the BUTTON_RELEASED filter, unchecked disables it
            // with the BUTTON_PRESSED filter.
            if (corporateCboxTerm.isChecked()) {
                btnSignUp.setEnabled(true);
                btnSignUp.getBackground().setColorFilter(new ColorMatrixColorFilter(Util.BUTTON_RELEASED));
            } else {
                btnSignUp.setEnabled(false);
                btnSignUp.getBackground().setColorFilter(new ColorMatrixColorFilter(Util.BUTTON_PRESSED));
            }
        }
    };

    private void hideSoftInput() {
        Util.hideSoftInput(getActivity(),editMobile);
    }

    @Override
    public void onPause() {
        this.hideSoftInput();
        super.onPause();
    }

    @Override
    protected void takePhotoSuccess(TImage image) {
        super.takePhotoSuccess(image);
        // Shows the captured image from its original file path in the photo view.
        displayImage(image.getOriginalPath(), imgPhoto);
    }

    public Handler uploadPhotoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Util.logD(TAG, "uploadPhotoHandler->handleMessage");
            try {
                // A message without "image_data" leaves imgBytes null and the photo view
                // unchanged.
                imgBytes = msg.getData().getByteArray("image_data");
                if (imgBytes != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
                    imgPhoto.setImageBitmap(bitmap);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }

            Log.d(TAG, "handleMessage: " + imgBytes);
            super.handleMessage(msg);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns early when there is no result intent or it carries no extras; otherwise the
        // "data" extra is cast to Bitmap and shown.
        if (data == null || data.getExtras() == null) {
            return;
        }
        Bitmap bitmap = (Bitmap) data.getExtras().get("data");

        imgPhoto.setImageBitmap(bitmap);
    }

    private CountryCode countryCode;

    @Override
    public void selectedCountryCode(CountryCode countryCode) {
        this.setCountryCode(countryCode);
    }

    /**
     * Lazily falls back to the default, so callers never get null from here.
     */
    public CountryCode getCountryCode() {
        if (this.countryCode == null)
            this.countryCode = Constants.DEFAULT_COUNTRY_CODE;
        return countryCode;
    }

    public void setCountryCode(CountryCode countryCode) {
        this.countryCode = countryCode;
        // The null check lets this run before textCountry is assigned. Passing null resets to the
        // default through getCountryCode: setCountryCode(null) leaves countryCode equal to
        // DEFAULT_COUNTRY_CODE and shows its toString.
        if (this.textCountry != null) {
            this.textCountry.setText(this.getCountryCode().toString());
        }
    }
}
