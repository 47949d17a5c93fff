/*
 * Asks the user to sign in again with email and password, with the email optionally prefilled from
 * the fragment's arguments. On success it opens RegisterFragment in from-login mode so the user
 * can complete the profile. The text watchers call validateForm, which enables the next button
 * only when both trimmed fields pass the Utils checks. A tap hides the form behind the progress
 * view and disables the button until sign-in answers. On failure both are restored and the message
 * is shown as a toast.
 */
package com.mellavo.acb.authentication;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseUser;
import com.mellavo.acb.R;
import com.mellavo.acb.ui.AuthInputWatcher;
import com.mellavo.acb.ui.UIUtils;
import com.mellavo.eesylib.util.AuthUtils;
import com.mellavo.eesylib.util.Utils;

/**
 * Unlike the other auth fragments, this one declares its own btnSubmit field and handles the
 * button with an inline listener.
 */
public class ReEnterCredentialsFragment extends BaseAuthFragment implements AuthInputWatcher.InputWatcherCallback {
	private TextInputEditText etEmail;
	private TextInputEditText etPassword;
	private Button btnSubmit;
	private String emailAddres;

	@Override public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is dereferenced directly, so this fragment must be created with an
		// arguments bundle. A missing email key only yields null.
		emailAddres = getArguments().getString("com.mellavo.eesy.EXTRA_EMAIL");
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_reenter_credentials, container, false);

		progressView = view.findViewById(R.id.progress);
		formContainer = view.findViewById(R.id.container_form);

		TextInputLayout tilEmail = (TextInputLayout) view.findViewById(R.id.input_layout_email);
		etEmail = (TextInputEditText) view.findViewById(R.id.input_email);
		etEmail.addTextChangedListener(new AuthInputWatcher(etEmail, tilEmail, this));
		// A null or empty email leaves the field blank for the user to type into.
		if (!TextUtils.isEmpty(emailAddres)) {
			etEmail.setText(emailAddres);
		}

		TextInputLayout tilPassword = (TextInputLayout) view.findViewById(R.id.input_layout_password);
		etPassword = (TextInputEditText) view.findViewById(R.id.input_password);
		etPassword.addTextChangedListener(new AuthInputWatcher(etPassword, tilPassword, this));

		btnSubmit = (Button) view.findViewById(R.id.btn_next);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				UIUtils.hideKeyboard(getActivity().getCurrentFocus(), getActivity());
				progressView.setVisibility(View.VISIBLE);
				formContainer.setVisibility(View.INVISIBLE);

				// Disabling the button stops a second tap from starting another sign-in while one
				// is still running.
				btnSubmit.setEnabled(false);

				String password = etPassword.getText().toString().trim();
				String email = etEmail.getText().toString().trim();

				// The same trimmed values that validateForm checks are sent.
				authUtils.doEmailPwdSignIn(email, password, new AuthUtils.FirebaseAuthCallback() {
					@Override public void onSuccess(FirebaseUser firebaseUser, GoogleSignInAccount googleSignInAccount) {
						progressView.setVisibility(View.GONE);
						formContainer.setVisibility(View.VISIBLE);
						// The account exists now, so the register screen only completes its profile.
						RegisterFragment registerFragment = new RegisterFragment();
						Bundle args = new Bundle();
						// This flag makes RegisterFragment prefill and lock the email from the
						// signed-in user, and check only the names and email.
						args.putBoolean("com.mellavo.eesy.EXTRA_FROM_LOGIN", true);
						registerFragment.setArguments(args);
						// The back-stack entry lets back return to this screen from the profile
						// form.
						getFragmentManager().beginTransaction()
								.replace(R.id.main_container, registerFragment, "register_profile")
								.addToBackStack("reenter_credential")
								.commit();
					}

					@Override public void onFailure(String exception) {
						// Failure undoes each change the tap made: the button, the progress view
						// and the form visibility.
						btnSubmit.setEnabled(true);
						progressView.setVisibility(View.GONE);
						formContainer.setVisibility(View.VISIBLE);
						Toast.makeText(context, exception, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});

		return view;
	}

	@Override public void validateForm() {
		String password = etPassword.getText().toString().trim();
		String emailAdd = etEmail.getText().toString().trim();

		// For example, a valid email with an empty password leaves the button disabled.
		boolean enableSubmit = ((Utils.isEmailValid(emailAdd)) && (Utils.isPasswordValid(password)));
		if (enableSubmit) {
			btnSubmit.setEnabled(true);
		} else {
			btnSubmit.setEnabled(false);
		}
	}
}
