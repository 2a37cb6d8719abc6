/*
 * First step of trainer registration: it collects email, username, password with confirmation, and
 * a trainer type. When the view is created, the type list is fetched from the server and put into
 * the picker, which shows a default label until the list arrives. Tapping Next checks the fields
 * in order and shows a warning for the first one that fails. If all pass, it opens
 * TrainerRegStepTwoFragment with the values in a Bundle. The soft keyboard is hidden on pause.
 */
package com.mivolin.fitmax;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivolin.fitmax.model.TrainerType;
import com.mivolin.fitmax.util.Constants;
import com.mivolin.fitmax.util.RespJSON;
import com.mivolin.fitmax.util.Util;
import com.mivolin.fitmax.widget.AutoFind;
import com.mivolin.fitmax.widget.BaseFragment;
import com.mivolin.fitmax.widget.PickerDialogTextView;

import java.util.ArrayList;
import java.util.List;

public class TrainerRegStepOneFragment extends BaseFragment {

	private static final String TAG = TrainerRegStepOneFragment.class.getSimpleName();

	@AutoFind
	private EditText editEmail;
	@AutoFind
	private EditText editUsername;
	@AutoFind
	private EditText editPassword;
	@AutoFind
	private EditText editConfirmPassword;
	@AutoFind
	private PickerDialogTextView<TrainerType, Integer> textType;
	@AutoFind
	private ScrollView svBody;
	@AutoFind
	private ImageButton btnNext;

	@Override
	protected int rootViewId() {
		return R.layout.fragment_trainer_reg_step_one;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The title text replaces the logo, and the top bar background is hidden; both are
		// optional and are null-checked.
		if (ivLogo != null) {
			ivLogo.setVisibility(View.INVISIBLE);
			tvTitle.setVisibility(View.VISIBLE);
		}

		if (topBarBg != null) {
			topBarBg.setVisibility(View.INVISIBLE);
		}

		// The types are fetched only while trainerTypes is null, so a view rebuilt after the list
		// has loaded sends no second request.
		if (trainerTypes == null) {
			loadData();
		}

		return rootView;
	}

	/**
	 * The list is kept only when apiResult() is 0 and apiList() is non-null; otherwise
	 * trainerTypes stays null, and the next onCreateView tries again.
	 */
	private void loadData() {
		httpClient().trainer_type_list(httpClient().new HttpClientHandler(){
			@Override
			public void onSuccess(RespJSON resp) {
				if (resp.apiResult() == 0) {
					if (resp.apiList() != null) {
						trainerTypes = new ArrayList<TrainerType>();

						JSONArray items = resp.apiList();
						for(int i = 0; i < items.size(); i++) {
							JSONObject item = items.getJSONObject(i);
							TrainerType trainerType = new TrainerType();
							// Each list item needs an integer "rid" and a string "name"; each
							// becomes one picker row, in server order.
							trainerType.rid = item.getIntValue("rid");
							trainerType.name = item.getString("name");
							trainerTypes.add(trainerType);
						}

						textType.setRows(trainerTypes);
						// The first row is selected so that Next always has a type to read once
						// the list has loaded.
						textType.setSelectedIndex(0);
					}
				}
			}
		});
	}

	@Override
	public void initViews(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.initViews(inflater, container, savedInstanceState);

		tvTitle.setText("");
		// A placeholder label from Constants is shown until loadData fills the picker rows.
		textType.setText(Constants.TRAINER_TYPE_DEFAULT[0]);

		// Touching the scroll body hides the soft keyboard.
		svBody.setOnTouchListener(Util.getHideKeyboardOnTouchListener(
				getActivity()));
		btnNext.setOnClickListener(nextClickListener);
		Util.setButtonStateChangeListener(btnNext);
	}

	List<TrainerType> trainerTypes;

	private View.OnClickListener nextClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Util.logD(TAG, "click button next");
			// The selected row's value is turned into text for the Bundle.
			String type = textType.getSelectedRowValue().toString();
			String email = editEmail.getText().toString();
			String userName = editUsername.getText().toString();
			String password = editPassword.getText().toString();
			String confirmPassword = editConfirmPassword.getText().toString();

			// The checks run in order and stop at the first failure, so only one warning shows. A
			// 5-character password such as "abc12" fails the length check before the confirmation
			// is compared.
			if (!Util.checkEmailFormat(email)) {
				showWarnDialog(getString(R.string.reg_message_email_error));
			} else if (Util.stringEmpty(userName)) {
				showWarnDialog(getString(R.string.reg_message_username_error));
			} else if (TextUtils.isEmpty(password) || password.length() < 6) {
				showWarnDialog(getString(R.string.reg_message_password_error));
			} else if (!password.equals(confirmPassword)) {
				showWarnDialog(getString(R.string.reg_message_confirmpassword_error));
			} else {
				TrainerRegStepTwoFragment trainerRegStepTwoFragment = new TrainerRegStepTwoFragment();

				Bundle bundle = new Bundle();
				// TrainerRegStepTwoFragment reads these four keys, "type", "email", "userName" and
				// "password", so renaming any of them breaks step two.
				bundle.putString("type", type);
				bundle.putString("email", email);
				bundle.putString("userName", userName);
				bundle.putString("password", password);
				trainerRegStepTwoFragment.setArguments(bundle);
				goNextFragment(trainerRegStepTwoFragment);
			}
		}
	};

	/**
	 * Asks to hide the keyboard for each of the four edit fields, since any one of them may have
	 * focus.
	 */
	private void hideSoftInput() {
		Util.hideSoftInput(getActivity(), editEmail);
		Util.hideSoftInput(getActivity(), editUsername);
		Util.hideSoftInput(getActivity(), editPassword);
		Util.hideSoftInput(getActivity(), editConfirmPassword);
	}

	@Override
	public void onPause() {
		// The keyboard is hidden before super.onPause, while the activity is still available to
		// the hide call.
		hideSoftInput();
		super.onPause();
	}

}
