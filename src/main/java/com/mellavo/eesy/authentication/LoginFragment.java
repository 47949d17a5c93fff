/*
 * Runs the email and password login screen, with optional social sign-in buttons. Text watchers
 * call validateForm, which enables the login button only when the email and password both pass
 * validation. A login click checks connectivity, shows progress and signs in through authUtils,
 * then reads the user's database record by uid once. If the record exists, the profile is updated
 * from it and doPostLogin runs; if not, forceSaveCredentials writes a record built from the
 * FirebaseUser before doPostLogin. The forgot-password link swaps in ChangePwdFragment, and any
 * other click goes to super.onClick.
 */
package com.mellavo.eesy.authentication;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.User;
import com.mellavo.eesy.ui.AuthInputWatcher;
import com.mellavo.eesy.ui.UIUtils;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.AuthUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.DeviceUtils;
import com.mellavo.eesylib.util.Utils;

/**
 * The fragment is its own click listener and watcher callback, so every click reaches onClick and
 * every text change reaches validateForm.
 */
public class LoginFragment extends BaseAuthFragment implements AuthInputWatcher.InputWatcherCallback, View.OnClickListener{

    private TextInputLayout tilEmail, tilPassword;
    private TextInputEditText etEmail, etPassword;
    /**
     * These are kept as fields so onStop can remove the same instances that onStart added.
     */
    private AuthInputWatcher emailWatcher, passwordWatcher;
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.container_login, container, false);
        // Passing 0 for both animations makes the activity switch without a transition animation.
        getActivity().overridePendingTransition(0, 0);

        View snsContainer = view.findViewById(R.id.container_sns);
        // When the preference turns social login off, the whole social container is hidden, but
        // its buttons still get click listeners below.
        if (!PreferencesWrapper.isSnsLogin(getActivity())) {
            snsContainer.setVisibility(View.GONE);
        }

        progressView = view.findViewById(R.id.progress);
        formContainer = view.findViewById(R.id.container_form);

        tilEmail = view.findViewById(R.id.input_layout_email);
        etEmail = view.findViewById(R.id.input_email);

        tilPassword = view.findViewById(R.id.input_layout_password);
        etPassword = view.findViewById(R.id.input_password);

        btnSubmit = view.findViewById(R.id.btn_login);
        btnSubmit.setOnClickListener(this);

        TextView forgotPasswordText = view.findViewById(R.id.btn_forgot_password);
        forgotPasswordText.setOnClickListener(this);
        forgotPasswordText.setTextColor(getActivity().getResources().getColor(R.color.primaryColor));

        ImageButton btnFacebook = view.findViewById(R.id.btn_signin_facebook);
        Intent intentFacebook = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://...."));
        // The Facebook and Google buttons have no case of their own in onClick's switch, so their
        // clicks fall through to super.onClick.
        btnFacebook.setOnClickListener(this);

        ImageButton btnGoogle =  view.findViewById(R.id.btn_signin_google);
        btnGoogle.setOnClickListener(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A Facebook success exchanges the access token through handleFirebaseFacebookSignIn and
        // passes the outcome to snsAuthCallback; a cancel or an error is ignored and leaves the
        // form unchanged.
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

        // Watchers are added in onStart and removed in onStop, so each field has one watcher.
        // Each watcher calls back into validateForm.
        emailWatcher = new AuthInputWatcher(etEmail, tilEmail, this);
        passwordWatcher = new AuthInputWatcher(etPassword, tilPassword, this);
        etEmail.addTextChangedListener(emailWatcher);
        etPassword.addTextChangedListener(passwordWatcher);

        // A restart fires no text-change events, so this call brings the button state in line with
        // any text already in the fields.
        validateForm();
    }

    @Override
    public void onStop() {
        // This mirrors onStart; without it, each restart would stack another watcher on each
        // field.
        etEmail.removeTextChangedListener(emailWatcher);
        etPassword.removeTextChangedListener(passwordWatcher);
        super.onStop();
    }

    /**
     * This runs when sign-in succeeded but the uid has no database record. It saves a local user
     * holding only the display name, email and uid, with every other field null. It then writes
     * that user to the database and calls doPostLogin only after the write succeeds.
     */
    private void forceSaveCredentials(FirebaseUser firebaseUser) {
        User user = User.updateUserLocal(getActivity(), userRealm, firebaseUser.getDisplayName(), null
                , firebaseUser.getEmail(),null
                , null, null, firebaseUser.getUid(), null);

        User.updateUserFirebaseDb(firebaseUser, user, userDatabaseReference, new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                doPostLogin(getActivity());
            }
        }, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // On a write failure the error is logged and, while still added, the form is
                // restored and the user is told.
                DebugLog.e(LoginFragment.this, e.getMessage());
                if (isAdded()) {
                    resetForm();
                    validateForm();
                    Toast.makeText(context,
                            String.format(getString(R.string.error_login_message), e.getMessage()),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Both values are trimmed the same way onClick trims them before sign-in, so the button state
     * matches what is sent. For example, a valid email with a password of only spaces trims to an
     * empty password, and whether the button enables depends on isPasswordValid("").
     */
    @Override
    public void validateForm() {
        String password = etPassword.getText().toString().trim();
        String emailAdd = etEmail.getText().toString().trim();

        if (Utils.isEmailValid(emailAdd) && Utils.isPasswordValid(password)) {
            btnSubmit.setEnabled(true);
        } else {
            btnSubmit.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden for every click before it is dispatched, including the clicks
        // handed to super.onClick.
        UIUtils.hideKeyboard(getActivity().getCurrentFocus(), context);

        switch (view.getId()) {
            case R.id.btn_login:

                // When offline, the method returns before any progress is shown, so the form stays
                // usable.
                if (!DeviceUtils.isOnline(context)) {
                    Toast.makeText(context, getString(R.string.error_network_desc), Toast.LENGTH_SHORT).show();
                    return;
                }

                UIUtils.showProgress(true, progressView, formContainer);
                // Back navigation stays blocked while the request runs; only the sign-in failure
                // path below sets it true again.
                allowBackNav = false;

                AnalyticsUtils.sendEvent("login", "sign_up_method", "manual");
                // This saves the same login-method value, 2, that RegisterFragment saves for
                // manual sign-up.
                AuthUtils.saveLoginMethod(context, 2);

                String email = etEmail.getText().toString().trim();
                String password = etPassword.getText().toString().trim();

                authUtils.doEmailPwdSignIn(email, password, new AuthUtils.FirebaseAuthCallback() {
                    @Override
                    public void onSuccess(FirebaseUser user, GoogleSignInAccount googleSignInAccount) {

                        // addListenerForSingleValueEvent reads the record under the current user's
                        // uid once and does not keep listening.
                        userDatabaseReference
                                .child(authUtils.getCurrentUser().getUid())
                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        // An existing record means the profile is complete, so
                                        // login finishes at once. A missing record has to be
                                        // created first, through forceSaveCredentials.
                                        if (dataSnapshot.exists()) {
                                            updateProfile(dataSnapshot);
                                            doPostLogin(getActivity());
                                        } else {
                                            forceSaveCredentials(user);
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                        // A cancelled read restores the form and re-checks the
                                        // button. The error is only logged as a warning and no
                                        // toast is shown.
                                        resetForm();
                                        validateForm();
                                        DebugLog.w(LoginFragment.this, "onCancelled " + databaseError.getMessage());
                                    }
                                });
                    }

                    @Override
                    public void onFailure(String exception) {
                        // getString needs an attached fragment, so the error toast and the
                        // progress reset run only while the fragment is added.
                        if (isAdded()) {
                            DebugLog.e(LoginFragment.this, exception);
                            Toast.makeText(context,
                                    String.format(getString(R.string.error_login_message), exception),
                                    Toast.LENGTH_SHORT).show();
                            allowBackNav = true;
                            UIUtils.hideProgress(progressView, formContainer);
                        }
                    }
                });

                break;
            case R.id.btn_forgot_password:
                // The flag tells ChangePwdFragment it was opened from login. The transaction goes
                // on the back stack under "login", so Back returns here. commitAllowingStateLoss
                // keeps the commit from throwing after state has been saved.
                ChangePwdFragment fragment = new ChangePwdFragment();

                Bundle bundle = new Bundle();
                bundle.putBoolean("com.mellavo.eesy.EXTRA_FROM_LOGIN", true);
                fragment.setArguments(bundle);

                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.main_container, fragment, "change_password")
                        .addToBackStack("login")
                        .commitAllowingStateLoss();
                break;
            default:
                super.onClick(view);
        }

    }
}
