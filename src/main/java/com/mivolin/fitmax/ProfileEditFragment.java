/*
 * Shows an editable profile form filled from the member cached by httpClient(), with a section
 * that only trainers see, and sends the edited values to the server. onCreateView fills the fields
 * and applies the corporate colours. initViews wires the photo, save and region controls. Saving
 * goes through save(), which checks required fields and asks for confirmation, then confirmSave(),
 * which uploads every field and the taken photo and merges the returned member and trainer JSON
 * into the cached objects. countryCode is set at start-up and again when CountryCodeFragment
 * reports a pick through the delegate callback.
 */
package com.mivolin.fitmax;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mivolin.fitmax.model.CountryCode;
import com.mivolin.fitmax.util.RespJSON;
import com.mivolin.fitmax.util.Util;
import com.mivolin.fitmax.widget.AutoFind;
import com.mivolin.fitmax.widget.BaseFragment;
import com.mivolin.fitmax.widget.DatePickerTextView;
import com.mivolin.fitmax.widget.GenderPickerTextView;
import com.jph.takephoto.model.TImage;


public class ProfileEditFragment extends BaseFragment implements CountryCodeFragment.CountryCodeFragmentDelegate {
    private static final String TAG = ProfileEditFragment.class.getSimpleName();

    @AutoFind
    private TextView tvName;

    @AutoFind
    private Button btnSave;

    @AutoFind
    private TextView textEmail;

    @AutoFind
    private TextView textRegion;
    /**
     * Selected region; may be null, in which case the region text is blank and confirmSave sends a
     * null code.
     */
    private CountryCode countryCode;

    @AutoFind
    private EditText editMobile;

    @AutoFind
    private GenderPickerTextView textGender;
    @AutoFind
    private DatePickerTextView textBirthDate;
    @AutoFind
    private EditText editHeight;
    @AutoFind
    private EditText editWeight;

    @AutoFind
    private EditText editIntro;
    @AutoFind
    private EditText editArea;
    @AutoFind
    private EditText editQuali;
    @AutoFind
    private EditText editAward;
    @AutoFind
    private EditText editInterests;
    @AutoFind
    private EditText editPhilo;
    @AutoFind
    private ViewGroup llTrainer;
    @AutoFind
    private LinearLayout fieldView;

    @AutoFind
    private View emailLiner;

    @AutoFind
    private View mobileLiner;
    @AutoFind
    private View regionLiner;
    @AutoFind
    private View genderLiner;
    @AutoFind
    private View birthLiner;
    @AutoFind
    private View heightLiner;
    @AutoFind
    private View weightLiner;

    @AutoFind
    private View introLiner;
    @AutoFind
    private View areaLiner;
    @AutoFind
    private View qualLiner;
    @AutoFind
    private View awardLiner;
    @AutoFind
    private View interestsLiner;
    @AutoFind
    private View philoLiner;

    @Override
    protected int rootViewId() {
        return R.layout.fragment_profile_edit;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run first: every view field read below, and rootView returned at the end, are used
        // only after this call.
        super.onCreateView(inflater, container, savedInstanceState);
        tvTitle.setText(getString(R.string.title_profile_edit));
        tvName.setText(httpClient().getMember().realmGet$name());
        textEmail.setText(httpClient().getMember().realmGet$email());
        setCountryCode(Util.getCountryCode(httpClient().getMember().realmGet$countryCode()));
        editMobile.setText(httpClient().getMember().realmGet$mobile());
        textGender.setSelectedRowValue(httpClient().getMember().realmGet$gender());
        textBirthDate.setDate(httpClient().getMember().realmGet$birthday());
        // Height and weight may be null for a member who never entered them; the check shows an
        // empty box instead of calling toString on null, which would throw.
        editHeight.setText(httpClient().getMember().realmGet$height() == null ? "" : httpClient().getMember().realmGet$height().toString());
        editWeight.setText(httpClient().getMember().realmGet$weight() == null ? "" : httpClient().getMember().realmGet$weight().toString());

        // The trainer section is filled and shown only when a trainer record exists. When it is
        // hidden, its edit texts stay empty, but confirmSave still reads and sends them.
        if(httpClient().getTrainer() != null) {
            llTrainer.setVisibility(View.VISIBLE);
            editIntro.setText(httpClient().getTrainer().intro);
            editArea.setText(httpClient().getTrainer().area);
            editQuali.setText(httpClient().getTrainer().qualification);
            editAward.setText(httpClient().getTrainer().award);
            editInterests.setText(httpClient().getTrainer().interests);
            editPhilo.setText(httpClient().getTrainer().philo);
        }
        else  {
            llTrainer.setVisibility(View.GONE);
        }

        displayImage(httpClient().getMember().realmGet$photo(), imgPhoto);

        // Corporate accounts get white text and separator lines and alternate backgrounds for the
        // field panel and save button; other accounts keep the layout's defaults.
        if(httpClient().isCorp()){
            tvName.setTextColor(getResources().getColor(R.color.white));
            fieldView.setBackgroundResource(R.drawable.top_border_common);
            btnSave.setBackgroundResource(R.drawable.but_workout_save_common);
            int color = getResources().getColor(R.color.white);
            emailLiner.setBackgroundColor(color);
            regionLiner.setBackgroundColor(color);
            mobileLiner.setBackgroundColor(color);
            genderLiner.setBackgroundColor(color);
            birthLiner.setBackgroundColor(color);
            heightLiner.setBackgroundColor(color);
            weightLiner.setBackgroundColor(color);

            introLiner.setBackgroundColor(color);
            areaLiner.setBackgroundColor(color);
            qualLiner.setBackgroundColor(color);
            awardLiner.setBackgroundColor(color);
            interestsLiner.setBackgroundColor(color);
            philoLiner.setBackgroundColor(color);
        }

        return rootView;
    }

    @AutoFind
    private ImageView imgPhoto;

    /**
     * Opens the base class's photo menu; a successful capture comes back through takePhotoSuccess.
     */
    private View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Util.logD(TAG, "click photo button");
            showTakeTempPhotoMenu();
        }
    };

    @Override
    public void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initViews(inflater, container, savedInstanceState);
        imgPhoto.setOnClickListener(photoClickListener);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });

        // Opens the country list with this fragment as its delegate, so the pick returns through
        // selectedCountryCode and updates textRegion.
        textRegion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CountryCodeFragment fragment = new CountryCodeFragment();
                fragment.setDelegate(ProfileEditFragment.this);
                goNextFragment(fragment);
            }
        });
    }

    private void hideSoftInput() {
        Util.hideSoftInput(getActivity(), editMobile);
    }

    @Override
    public void onPause() {
        hideSoftInput();
        super.onPause();
    }

    @Override
    protected void takePhotoSuccess(TImage tImage) {
        super.takePhotoSuccess(tImage);
        displayImage(tImage.getCompressPath(), imgPhoto);
    }

    /**
     * Checks mobile, then height, then weight, and warns only about the first empty one: a blank
     * mobile and a blank weight show just the mobile message. Nothing is sent until the user
     * accepts the yes/no dialog, which then calls confirmSave.
     */
    public void save() {
        String mobile = editMobile.getText().toString();
        String height = editHeight.getText().toString();
        String weight = editWeight.getText().toString();

        if (Util.stringEmpty(mobile)) {
            showWarnDialog(getString(R.string.profile_message_error_mobile));
        }
        else if (Util.stringEmpty(height)) {
            showWarnDialog(getString(R.string.profile_message_error_height));
        }
        else if (Util.stringEmpty(weight)) {
            showWarnDialog(getString(R.string.profile_message_error_weight));
        }
        else {
            showYesNoDialog(getString(R.string.profile_message_confirm), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmSave();
                }
            });
        }
    }

    private void confirmSave() {
        // The name comes from tvName, a plain TextView, so it is sent back as shown. Height and
        // weight are sent as raw text with no numeric check here. The region is sent as its code,
        // or null when none is chosen.
        httpClient().update_profile(tvName.getText().toString(), getCountryCode() == null ? null : getCountryCode().code, editMobile.getText().toString(), textGender.getSelectedRowValue(),
                textBirthDate.getDate(), editHeight.getText().toString(), editWeight.getText().toString()
                , editIntro.getText().toString(), editArea.getText().toString(), editQuali.getText().toString(), editAward.getText().toString(),
                editInterests.getText().toString(), editPhilo.getText().toString(),
                getTakePhotoOriginalFile(),
                httpClient().new HttpClientHandler(getActivity()) {
                    @Override
                    public void onSuccess(RespJSON resp) {
                        // An api result of 0 means success. Any other value shows the server
                        // message as a failure and leaves the cached member and trainer untouched.
                        if (resp.apiResult() == 0) {


                            // Returned member fields are merged into the cached member; a response
                            // without a member object is skipped.
                            JSONObject member = resp.getJSONObject("member");
                            if (member != null) {
                                httpClient().getMember().setProperty(member);
                            }
                            JSONObject trainer = resp.getJSONObject("trainer");
                            // Trainer data is merged only when a trainer is already cached; a
                            // trainer object sent for a non-trainer is ignored.
                            if(httpClient().getTrainer() != null && trainer != null) {
                                httpClient().getTrainer().setProperty(trainer);
                            }
                            showSuccessDialog(resp.apiMessage());
                        }
                        else {
                            showFailureDialog(resp.apiMessage());
                        }
                    }
                });
    }

    public CountryCode getCountryCode() {
        return countryCode;
    }

    /**
     * textRegion may be unset when this runs outside the view's lifetime, so in that case only the
     * field is stored. A null code blanks the region text.
     */
    public void setCountryCode(CountryCode countryCode) {
        this.countryCode = countryCode;
        if (textRegion != null) {
            if (countryCode != null) {
                textRegion.setText(getCountryCode().toString());
            } else {
                textRegion.setText("");
            }
        }
    }

    @Override
    public void selectedCountryCode(CountryCode countryCode) {
        setCountryCode(countryCode);
    }
}
