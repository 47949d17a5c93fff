/*
 * Creates an account with email and password or, when opened with the from-login flag, completes
 * the profile of the user who is already signed in. onCreate reads that flag into isEmailReady.
 * onStart sets up Facebook sign-in and, in that mode, locks the email field to the current user's
 * address and keeps that user in currentUser. validateForm gates the submit button. attemptSignup
 * checks connectivity, then either saves the profile for currentUser directly or creates the
 * account first. updateProfileManually writes the names and email locally, to the auth profile and
 * to the database, and finishes login once the database write succeeds.
 */
package com.mellavo.acb.authentication;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseUser;
import com.mellavo.acb.R;
import com.mellavo.acb.data.model.User;
import com.mellavo.acb.ui.AuthInputWatcher;
import com.mellavo.acb.ui.UIUtils;
import com.mellavo.acb.ui.WebActivity;
import com.mellavo.acb.util.PreferencesWrapper;
import com.mellavo.eesylib.ui.TextViewLinkHandler;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.AuthUtils;
import com.mellavo.eesylib.util.DeviceUtils;
import com.mellavo.eesylib.util.Utils;

public class RegisterFragment extends BaseAuthFragment implements AuthInputWatcher.InputWatcherCallback,
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private TextInputEditText etFirstName;
	private TextInputEditText etLastName;
	private TextInputEditText etEmail;
	private TextInputEditText etPassword;
	private TextInputEditText etConfirmEmail;

	private CheckBox agreeCheckbox;
	private TextInputLayout tilFirstName;
	private TextInputLayout tilLastName;
	private TextInputLayout tilEmail;
	private TextInputLayout tilConfirmEmail;

	/**
	 * This is true only when the arguments carry the from-login flag. It turns on the email
	 * prefill in onStart and the shorter checks in validateForm.
	 */
	private boolean isEmailReady;

	/**
	 * It is set in onStart in from-login mode, or once createAccount succeeds. While it is
	 * non-null, attemptSignup skips account creation, so a retry after a failed database write
	 * reuses the same account.
	 */
	private FirebaseUser currentUser;

	/**
	 * The title is chosen by comparing the tapped link with the privacy-policy and terms string
	 * resources. Any other link opens with no title, but the url extra is always set.
	 */
	private TextViewLinkHandler.OnMovementListener mTextViewLinkListener = new TextViewLinkHandler.OnMovementListener() {

		@Override public void onClick(String link) {

			Intent intent = new Intent(getActivity(), WebActivity.class);

			if (getString(R.string.privacy_policy).equals(link)) {
				AnalyticsUtils.sendEvent("read_privacy_policy");
				intent.putExtra("com.mellavo.eesy.EXTRA_TITLE", getString(R.string.privacy));

			} else if (getString(R.string.terms_of_service).equals(link)) {
				AnalyticsUtils.sendEvent("read_terms_of_use");
				intent.putExtra("com.mellavo.eesy.EXTRA_TITLE", getString(R.string.terms));
			}

			intent.putExtra("url", link);
			startActivity(intent);
		}
	};

	@Override public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Without arguments, isEmailReady stays false and the full sign-up checks apply.
			isEmailReady = getArguments().getBoolean("com.mellavo.eesy.EXTRA_FROM_LOGIN");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.container_register, container, false);

		View snsContainer = view.findViewById(R.id.container_sns);
		if (!PreferencesWrapper.isSnsLogin(getActivity())) {
			snsContainer.setVisibility(View.GONE);
		}

		formContainer = view.findViewById(R.id.container_form);
		progressView = view.findViewById(R.id.progress);
		tilFirstName = (TextInputLayout) view.findViewById(R.id.input_layout_fname);
		etFirstName = (TextInputEditText) view.findViewById(R.id.input_fname);
		tilLastName = (TextInputLayout) view.findViewById(R.id.input_layout_lastname);
		etLastName = (TextInputEditText) view.findViewById(R.id.input_lastname);
		tilEmail = (TextInputLayout) view.findViewById(R.id.input_layout_email);
		etEmail = (TextInputEditText) view.findViewById(R.id.input_email);
		tilConfirmEmail = (TextInputLayout) view.findViewById(R.id.input_layout_confirmemail);
		etConfirmEmail = (TextInputEditText) view.findViewById(R.id.input_confirmemail);
		agreeCheckbox = (CheckBox) view.findViewById(R.id.input_check_agree);
		btnSubmit = (Button) view.findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
		agreeCheckbox.setOnCheckedChangeListener(this);

		TextView tvLoginNotice = (TextView) view.findViewById(R.id.tv_login_notice);
		tvLoginNotice.setText(getText(R.string.login_notice));
		tvLoginNotice.setHighlightColor(Color.TRANSPARENT);
		// Link taps in the notice go through mTextViewLinkListener. The transparent highlight
		// hides the tap highlight on the text.
		tvLoginNotice.setMovementMethod(new TextViewLinkHandler(mTextViewLinkListener));

		etPassword = (TextInputEditText) view.findViewById(R.id.input_password);
		TextInputLayout tilPassword = (TextInputLayout) view.findViewById(R.id.input_layout_password);
		etPassword.addTextChangedListener(new AuthInputWatcher(etPassword, tilPassword, this));
		// Watchers are added once per view, so a restart does not add another to the same field.
		etEmail.addTextChangedListener(new AuthInputWatcher(etEmail, tilEmail, this));
		etConfirmEmail.addTextChangedListener(new AuthInputWatcher(etConfirmEmail,
				etEmail, tilConfirmEmail, this));
		etLastName.addTextChangedListener(new AuthInputWatcher(etLastName, tilLastName, this));
		etFirstName.addTextChangedListener(new AuthInputWatcher(etFirstName, tilFirstName, this));
		// The password layout is forced visible here.
		tilPassword.setVisibility(View.VISIBLE);

		ImageButton btnSignInFacebook = (ImageButton) view.findViewById(R.id.btn_signin_facebook);
		// The Facebook and Google buttons are handled by super.onClick, since onClick has no case
		// for their ids.
		btnSignInFacebook.setOnClickListener(this);

		ImageButton btnSignInGoogle = (ImageButton) view.findViewById(R.id.btn_signin_google);
		btnSignInGoogle.setOnClickListener(this);

		return view;
	}

	@Override public void onStart() {
		super.onStart();

		// As on the login screen, a successful Facebook login sends its token to Firebase through
		// the shared snsAuthCallback.
		authUtils.setupFacebookClient(new FacebookCallback<LoginResult>() {
											  @Override
											  public void onSuccess(LoginResult loginResult) {
												  authUtils.handleFirebaseFacebookSignIn(loginResult.getAccessToken(),
														  snsAuthCallback);
											  }

											  @Override
											  public void onCancel() {

											  }

											  @Override
											  public void onError(FacebookException error) {

											  }
										  }
		);

		// email is prefilled from the currently signed-in user
		if (isEmailReady) {
			// If no user is signed in, the email stays editable and currentUser stays null, so
			// attemptSignup creates an account.
			currentUser = authUtils.getCurrentUser();
			if (currentUser != null) {
				etEmail.setText(currentUser.getEmail());
				etEmail.setEnabled(false);
			}
		}
	}

	private void attemptSignup() {
		// Offline taps re-check the form, because onClick has already turned the submit button
		// off.
		if (!DeviceUtils.isOnline(context)) {
			Toast.makeText(context, getString(R.string.error_network), Toast.LENGTH_SHORT).show();
			// Calling validateForm re-enables the button if the input is still valid.
			validateForm();
		} else {
			// Back navigation is blocked for the rest of the sign-up.
			allowBackNav = false;
			btnSubmit.setEnabled(false);

			UIUtils.showProgress(true, progressView, formContainer);

			AnalyticsUtils.sendEvent("login", "sign_up_method", "manual");

			AuthUtils.saveLoginMethod(context, 2);
			UIUtils.hideKeyboard(getActivity().getCurrentFocus(), context);

			String password = etPassword.getText().toString().trim();
			String email = etEmail.getText().toString().trim();

			UIUtils.showProgress(true, progressView, formContainer);
			// With a known signed-in user only the profile is saved; otherwise a new account is created.
			if (currentUser != null) {
				updateProfileManually(currentUser);
			} else {
			authUtils.createAccount(email, password, new AuthUtils.FirebaseAuthCallback() {
				@Override
				public void onSuccess(FirebaseUser firebaseUser, GoogleSignInAccount googleSignInAccount) {
					// The new user is kept so that a later submit goes straight to the profile
					// save.
					currentUser = firebaseUser;
					updateProfileManually(firebaseUser);
				}

				@Override
				public void onFailure(String exception) {
					Toast.makeText(getActivity(), exception, Toast.LENGTH_SHORT).show();
					// The form is reset and re-validated, so the user can correct the input and
					// submit again.
					resetForm();
					validateForm();
				}
			});
			}
		}
	}

	private void updateProfileManually(FirebaseUser firebaseUser) {

		String firstName = etFirstName.getText().toString().trim();
		String lastName = etLastName.getText().toString().trim();
		String email = etEmail.getText().toString().trim();

		// The first name, last name and email fill the first three slots and the rest are null.
		// Unlike forceSaveCredentials in LoginFragment, the uid slot stays null here.
		User user = User.updateUserLocal(getActivity(), userRealm, firstName, lastName, email, null, null, null, null,
				null);
		// The auth profile update is sent without a listener. Only the database write below
		// decides whether login continues.
		User.updateUserFirebase(firebaseUser, user);
		User.updateUserFirebaseDb(firebaseUser, user, userDatabaseReference, new OnSuccessListener<Void>() {
			@Override
			public void onSuccess(Void aVoid) {
				// doPostLogin needs the activity, so it is skipped if the fragment has already
				// been detached.
				if (isAdded()) {
					doPostLogin(getActivity());
				}
			}
		}, new OnFailureListener() {
			@Override
			public void onFailure(@NonNull Exception exception) {
				Toast.makeText(context, exception.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
				// The account is kept in currentUser, so after this reset a resubmit retries only
				// the profile save.
				resetForm();
				validateForm();
			}
		});
	}

	@Override
	public void validateForm() {
		String name = etFirstName.getText().toString().trim();
		String lName = etLastName.getText().toString().trim();
		String emailAdd = etEmail.getText().toString().trim();
		String confirmEmailAdd = etConfirmEmail.getText().toString().trim();
		boolean agreed = agreeCheckbox.isChecked();
		boolean enableSubmit;

		// Outside from-login mode, every field, the agreement and the email confirmation must
		// pass.
		if (!isEmailReady) {
			String email = etEmail.getText().toString().trim();
			String password = etPassword.getText().toString().trim();

			enableSubmit = ((agreed)
					&& (Utils.isEmailValid(email))
					&& (Utils.isPasswordValid(password))
					&& (Utils.isNameValid(name))
					&& (Utils.isNameValid(lName))
					&& (Utils.isEmailValid(emailAdd))
					&& (confirmEmailAdd.equals(email)));
		} else {

			// In from-login mode, only the two names and the email are checked. The password and
			// the agreement checkbox do not gate the button.
			enableSubmit = ((Utils.isNameValid(name))
					&& (Utils.isNameValid(lName))
					&& (Utils.isEmailValid(emailAdd)));
		}

		btnSubmit.setEnabled(enableSubmit);
	}

	@Override
	public void onClick(View view) {

		UIUtils.hideKeyboard(getActivity().getCurrentFocus(), context);

		switch (view.getId()) {

			case R.id.btn_submit:
				// The button is disabled before attemptSignup so a double tap cannot submit twice.
				// The offline branch turns it back on through validateForm.
				btnSubmit.setEnabled(false);
				attemptSignup();
				break;

			default:
				super.onClick(view);
				break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The agreement is part of the full sign-up check, so each toggle re-runs validation.
		validateForm();
	}
}
