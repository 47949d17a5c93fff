/*
 * Runs the registration form: first and last name, email, confirm email, password and a terms
 * checkbox. The EXTRA_FROM_LOGIN argument turns on from-login mode. In that mode, if a user is
 * already signed in, the email is taken from that user and locked, validation ignores the password
 * and checkbox, and submitting only writes the profile. Otherwise submitting creates an email and
 * password account first and then writes the profile. A profile is written locally, to the
 * Firebase user and to the database, and doPostLogin runs once the database write succeeds.
 */
package com.mellavo.eesy.authentication;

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
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.User;
import com.mellavo.eesy.ui.AuthInputWatcher;
import com.mellavo.eesy.ui.UIUtils;
import com.mellavo.eesy.ui.WebActivity;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.ui.TextViewLinkHandler;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.AuthUtils;
import com.mellavo.eesylib.util.DeviceUtils;
import com.mellavo.eesylib.util.Utils;

/**
 * The fragment is its own click, checkbox and watcher listener, so clicks go to onClick and any
 * input change re-runs validateForm.
 */
public class RegisterFragment extends BaseAuthFragment implements AuthInputWatcher.InputWatcherCallback,
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextInputLayout tilFirstName, tilLastName, tilEmail, tilConfirmEmail;
    private TextInputEditText etFirstName, etLastName, etEmail, etConfirmEmail, etPassword;
    private CheckBox agreeCheckbox;

    /**
     * This is set only in onStart and only in from-login mode. While it is null, attemptSignup
     * creates a new account.
     */
    private FirebaseUser currentUser;
    /**
     * This is true only when arguments are present and their from-login flag is true; with no
     * arguments it stays false.
     */
    private boolean isEmailReady;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            isEmailReady = getArguments().getBoolean("com.mellavo.eesy.EXTRA_FROM_LOGIN");
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.container_register, container, false);

        View snsContainer = view.findViewById(R.id.container_sns);
        if (!PreferencesWrapper.isSnsLogin(getActivity())) {
            snsContainer.setVisibility(View.GONE);
        }

        formContainer = view.findViewById(R.id.container_form);
        progressView = view.findViewById(R.id.progress);

        tilFirstName = view.findViewById(R.id.input_layout_fname);
        etFirstName = view.findViewById(R.id.input_fname);

        tilLastName = view.findViewById(R.id.input_layout_lastname);
        etLastName = view.findViewById(R.id.input_lastname);

        tilEmail = view.findViewById(R.id.input_layout_email);
        etEmail = view.findViewById(R.id.input_email);

        tilConfirmEmail = view.findViewById(R.id.input_layout_confirmemail);
        etConfirmEmail = view.findViewById(R.id.input_confirmemail);

        agreeCheckbox = view.findViewById(R.id.input_check_agree);

        btnSubmit = view.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);

        agreeCheckbox.setOnCheckedChangeListener(this);

        TextView tvLoginNotice = view.findViewById(R.id.tv_login_notice);
        // getText keeps the string resource's styled spans, which TextViewLinkHandler needs in
        // order to find links. The transparent highlight hides the tap highlight on those links.
        tvLoginNotice.setText(getText(R.string.login_notice));
        tvLoginNotice.setHighlightColor(Color.TRANSPARENT);
        tvLoginNotice.setMovementMethod(new TextViewLinkHandler(mTextViewLinkListener));

        etPassword = view.findViewById(R.id.input_password);
        TextInputLayout tilPassword = view.findViewById(R.id.input_layout_password);
        etPassword.addTextChangedListener(new AuthInputWatcher(etPassword, tilPassword, this));
        etEmail.addTextChangedListener(new AuthInputWatcher(etEmail, tilEmail, this));
        // The confirm-email watcher is also given the email field, besides its own field and
        // layout.
        etConfirmEmail.addTextChangedListener(new AuthInputWatcher(etConfirmEmail, etEmail, tilConfirmEmail, this));
        etLastName.addTextChangedListener(new AuthInputWatcher(etLastName, tilLastName, this));
        etFirstName.addTextChangedListener(new AuthInputWatcher(etFirstName, tilFirstName, this));
        tilPassword.setVisibility(View.VISIBLE);

        ImageButton btnSignInFacebook = view.findViewById(R.id.btn_signin_facebook);
        btnSignInFacebook.setOnClickListener(this);


        ImageButton btnSignInGoogle = view.findViewById(R.id.btn_signin_google);
        btnSignInGoogle.setOnClickListener(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // This sets up the Facebook flow the same way LoginFragment does: a successful token goes
        // to snsAuthCallback, and a cancel or an error is ignored.
        authUtils.setupFacebookClient(new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                authUtils.handleFirebaseFacebookSignIn(loginResult.getAccessToken(),
                        snsAuthCallback);
            }

            @Override
            public void onCancel() { }

            @Override
            public void onError(FacebookException error) { }
        });

        // In from-login mode the email comes from the signed-in user and cannot be edited. With no
        // signed-in user, the field stays editable and attemptSignup falls back to creating an
        // account.
        if (isEmailReady) {
            currentUser = authUtils.getCurrentUser();
            if (currentUser != null) {
                etEmail.setText(currentUser.getEmail());
                etEmail.setEnabled(false);
            }
        }

    }

    /**
     * When offline, the method only shows a toast and starts no request. Otherwise it blocks Back,
     * shows progress, records the manual sign-up method and reads the trimmed credentials.
     */
    private void attemptSignup() {

        if (!DeviceUtils.isOnline(context)) {
            Toast.makeText(context, getString(R.string.error_network), Toast.LENGTH_SHORT).show();
        } else {
            allowBackNav = false;
            btnSubmit.setEnabled(false);
            UIUtils.showProgress(true, progressView, formContainer);

            AnalyticsUtils.sendEvent("login", "sign_up_method", "manual");
            AuthUtils.saveLoginMethod(context, 2);

            UIUtils.hideKeyboard(getActivity().getCurrentFocus(), context);

            String password = etPassword.getText().toString().trim();
            String email = etEmail.getText().toString().trim();

            UIUtils.showProgress(true, progressView, formContainer);
            // In from-login mode the account already exists, so account creation is skipped and
            // the profile is written for the current user.
            if (isEmailReady && currentUser != null) {
                updateProfileManually(currentUser);
                return;
            }
            // On success, the new user goes straight to updateProfileManually. On failure, the
            // error is shown and the form is restored and re-checked.
            authUtils.createAccount(email, password, new AuthUtils.FirebaseAuthCallback() {
                @Override
                public void onSuccess(FirebaseUser user, GoogleSignInAccount googleSignInAccount) {
                    updateProfileManually(user);
                }

                @Override
                public void onFailure(String exception) {
                    Toast.makeText(getActivity(), exception, Toast.LENGTH_SHORT).show();

                    resetForm();
                    validateForm();
                }
            });

        }
    }

    /**
     * The local user holds the trimmed names and email, and every other field is null. It is
     * pushed to the Firebase user profile and then to the database. doPostLogin runs only after
     * the database write succeeds and only while the fragment is still added.
     */
    private void updateProfileManually(FirebaseUser firebaseUser) {
        String firstName = etFirstName.getText().toString().trim();
        String lastName = etLastName.getText().toString().trim();
        String email = etEmail.getText().toString().trim();

        User user = User.updateUserLocal(getActivity(), userRealm,
                firstName, lastName
                , email, null, null, null, null, null);

        User.updateUserFirebase(firebaseUser, user);
        User.updateUserFirebaseDb(firebaseUser, user, userDatabaseReference, new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                if (isAdded()) {
                    doPostLogin(getActivity());
                }
            }
        }, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Toast.makeText(context, exception.getLocalizedMessage(), Toast.LENGTH_SHORT).show();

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

        if (isEmailReady) {
            enableSubmit = Utils.isNameValid(name) && Utils.isNameValid(lName)
                    && Utils.isEmailValid(emailAdd);
        } else {
            String email = etEmail.getText().toString().trim();
            String password = etPassword.getText().toString().trim();

            enableSubmit = agreed && Utils.isEmailValid(email) && Utils.isPasswordValid(password)
                    && Utils.isNameValid(name) && Utils.isNameValid(lName)
                    && Utils.isEmailValid(emailAdd) && confirmEmailAdd.equals(email);
        }
        btnSubmit.setEnabled(enableSubmit);
    }

    @Override
    public void onClick(View view) {
        UIUtils.hideKeyboard(getActivity().getCurrentFocus(), context);
        switch (view.getId()) {
            case R.id.btn_submit:
                // The button is disabled before the attempt, so a second tap cannot submit twice
                // while the request runs.
                btnSubmit.setEnabled(false);
                attemptSignup();
                break;
            default :
                super.onClick(view);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Toggling the checkbox fires no text watcher, so the check is re-run here.
        validateForm();
    }

    /**
     * The clicked link is compared with the privacy-policy and terms strings to pick an analytics
     * event and a page title. Any other link opens with no title. In every case the link itself is
     * passed to WebActivity as the url.
     */
    private TextViewLinkHandler.OnMovementListener mTextViewLinkListener
            = new TextViewLinkHandler.OnMovementListener() {
        public void onClick(String link) {
            Intent intent = new Intent(getActivity(), WebActivity.class);

            if (RegisterFragment.this.getString(R.string.privacy_policy).equals(link)) {
                AnalyticsUtils.sendEvent("read_privacy_policy");

                intent.putExtra("title", getString(R.string.privacy));
            } else if (RegisterFragment.this.getString(R.string.terms_of_service).equals(link)){
                AnalyticsUtils.sendEvent("read_terms_of_use");

                intent.putExtra("title", getString(R.string.terms));
            }

            intent.putExtra("url", link);
            startActivity(intent);
        }
    };
}
