/*
 * Shows a form for an email, a new password and its confirmation, checks them locally, and sends
 * them to the server's forgot-password call. The send button's listener runs the checks in a fixed
 * order and shows only the first failure in a dialog. send is reached only when every check
 * passes. A zero apiResult shows a success dialog whose close button replaces the current screen
 * with a MemberLoadFragment; any other result shows the server's message.
 */
package com.mivolin.fitmax;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.mivolin.fitmax.util.RespJSON;
import com.mivolin.fitmax.util.Util;
import com.mivolin.fitmax.widget.AutoFind;
import com.mivolin.fitmax.widget.BaseFragment;

public class FogotPasswordFragment extends BaseFragment {

	private static final String TAG = FogotPasswordFragment.class.getSimpleName();
	@AutoFind private EditText editEmail;
	@AutoFind private EditText editPassword;
	@AutoFind private EditText editConfirmPassword;
	@AutoFind private ImageButton btnSend;

	@Override
	protected int rootViewId() {
		return R.layout.fragment_member_forgot;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The logo is hidden and the title shown only when the base class supplied a logo view;
		// tvTitle is used without a null check just below, so the layout must provide it.
		if (ivLogo != null) {
			ivLogo.setVisibility(View.INVISIBLE);
			tvTitle.setVisibility(View.VISIBLE);
		}
		if (topBarBg != null) {
			topBarBg.setVisibility(View.INVISIBLE);
		}

		tvTitle.setText(R.string.title_fragment_forgotpassword);
		return rootView;
	}

	@Override
	public void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.initViews(inflater, container, savedInstanceState);
		btnSend.setOnClickListener(sendClickListener);
		Util.setButtonStateChangeListener(btnSend);
	}

	// click - method
	// --------------
	private View.OnClickListener sendClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Util.logD(TAG, "click send—button");
			String email = editEmail.getText().toString();
			String password = editPassword.getText().toString();
			String confirmPassword = editConfirmPassword.getText().toString();

			// Blank fields are checked first, so an empty form gets the general error rather than
			// a format error. Text is not trimmed, so a field holding only spaces counts as
			// filled.
			if (email.isEmpty() || password.isEmpty() || confirmPassword.isEmpty()) {
				Util.showFailDialog(getActivity(), getString(R.string.attention), getString(R.string.fogot_message_error));
			}
			else {
				// Order is email format, then password format, then match; each branch shows one
				// message and stops.
				if (!Util.checkEmailFormat(email)) {
					Util.showFailDialog(getActivity(), getString(R.string.attention), getString(R.string.fogot_message_email_error));
				}
				else if (!Util.checkPasswordFormat(password)) {
					Util.showFailDialog(getActivity(), getString(R.string.attention), getString(R.string.fogot_message_password_error));
				}
				else if (!confirmPassword.equals(password)) {
					Util.showFailDialog(getActivity(), getString(R.string.attention), getString(R.string.fogot_message_confirmpassword_error));
				}
				else {
					send(email, password);
				}
			}
		}
	};

	private DialogInterface.OnClickListener successCloseClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();

			// Navigation happens only here, after a successful reset; the new fragment takes the
			// place of whatever is in containerViewId.
			MemberLoadFragment memberLoadFragment = new MemberLoadFragment();
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.containerViewId, memberLoadFragment, memberLoadFragment.tag());
			// Putting the transaction on the back stack lets Back return to this form.
			transaction.addToBackStack(null);
			transaction.commit();
		}
	};

	// service - method
	// ----------------
	private void send(String email, String password) {
		httpClient().forgot_password(email, password, httpClient().new HttpClientHandler() {
			@Override
			public void onSuccess(RespJSON resp) {
				// Only a zero apiResult attaches successCloseClickListener; a failure dialog just
				// shows the message and leaves the user on the form.
				if (resp.apiResult() == 0) {
					Util.showDialog(getActivity(), resp.apiMessage(), "S", "Success", successCloseClickListener);
				}
				else {
					Util.showDialog(getActivity(), resp.apiMessage(), "F");
				}
			}
		});
	}

}
