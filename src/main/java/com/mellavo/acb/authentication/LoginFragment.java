/*
 * Signs a user in with email and password, and passes the Facebook and Google taps on to the
 * inherited click handling. onCreateView binds the form and attaches text watchers that report
 * back through validateForm. validateForm enables the login button only when the trimmed email and
 * password both pass the Utils checks. onStart registers a Facebook callback that sends the access
 * token on to Firebase sign-in, then re-validates the form. A login tap signs in and then reads
 * the user's database record once. An existing record updates the profile and finishes login; a
 * missing one goes through forceSaveCredentials first.
 */
package com.mellavo.acb.authentication;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.mellavo.acb.R;
import com.mellavo.acb.data.model.User;
import com.mellavo.acb.ui.AuthInputWatcher;
import com.mellavo.acb.ui.UIUtils;
import com.mellavo.acb.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.AuthUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.DeviceUtils;
import com.mellavo.eesylib.util.Utils;

/**
 * Acts as the watcher callback for both input fields and as the single click listener for login,
 * forgot-password and the two SNS buttons. Any id it does not handle goes to super.onClick.
 */
public class LoginFragment extends BaseAuthFragment implements AuthInputWatcher.InputWatcherCallback,
        View.OnClickListener {

    private TextInputEditText etEmail;
    private TextInputEditText etPassword;
    private TextInputLayout tilEmail;
    private TextInputLayout tilPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.container_login, container, false);
        // Passing 0 for both animations turns off the activity's transition animation when this
        // screen appears.
        getActivity().overridePendingTransition(0, 0);

        View snsContainer = view.findViewById(R.id.container_sns);
        // When the preference says SNS login is off, the whole Facebook/Google block is hidden.
        // Its buttons still get listeners below.
        if (!PreferencesWrapper.isSnsLogin(getActivity())) {
            snsContainer.setVisibility(View.GONE);
        }

        // progressView and formContainer are inherited fields, so the sign-in callbacks and
        // UIUtils.showProgress/hideProgress can swap them later.
        progressView = view.findViewById(R.id.progress);
        formContainer = view.findViewById(R.id.container_form);
        tilEmail = (TextInputLayout) view.findViewById(R.id.input_layout_email);
        etEmail = (TextInputEditText) view.findViewById(R.id.input_email);
        tilPassword = (TextInputLayout) view.findViewById(R.id.input_layout_password);
        etPassword = (TextInputEditText) view.findViewById(R.id.input_password);
        // Watchers are added once per view, so a restart does not add another to the same field.
        etEmail.addTextChangedListener(new AuthInputWatcher(etEmail, tilEmail, this));
        etPassword.addTextChangedListener(new AuthInputWatcher(etPassword, tilPassword, this));
        // onCreateView runs before onStart, so btnSubmit already exists when onStart calls
        // validateForm.
        btnSubmit = (Button) view.findViewById(R.id.btn_login);
        btnSubmit.setOnClickListener(this);

        TextView forgotPasswordText = (TextView) view.findViewById(R.id.btn_forgot_password);
        forgotPasswordText.setOnClickListener(this);
        forgotPasswordText.setTextColor(getActivity().getResources().getColor(R.color.primaryColor));
        ImageButton btnFacebook = (ImageButton) view.findViewById(R.id.btn_signin_facebook);

        Intent fbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://...."));
        // The Facebook button has no case of its own in onClick, so its taps fall through to the
        // inherited handler.
        btnFacebook.setOnClickListener(this);

        view.findViewById(R.id.btn_signin_google).setOnClickListener(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, so the Facebook callback is set up again
        // each time. A successful Facebook login sends its token to Firebase through the shared
        // snsAuthCallback.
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

        // Re-validating here makes the button match any text the fields kept, for example when
        // this screen comes back from the back stack.
        validateForm();
    }

    /**
     * Used when the signed-in account has no database record yet. It stores the auth profile's
     * name, email and uid locally, then writes it to the database. Login only continues once that
     * write succeeds; on failure the error is logged and shown, and the form is restored.
     */
    private void forceSaveCredentials(FirebaseUser firebaseUser) {
        String displayName = firebaseUser.getDisplayName();
        String email = firebaseUser.getEmail();
        String userId = firebaseUser.getUid();

        // The argument order matches the call in RegisterFragment: the display name goes in the
        // first-name slot, the email third and the uid ninth. All other slots are null.
        User user = User.updateUserLocal(getActivity(), userRealm, displayName, null,
                email, null, null, null, userId, null);

        User.updateUserFirebaseDb(firebaseUser, user, userDatabaseReference, new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                doPostLogin(getActivity());
            }
        }, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                DebugLog.e(LoginFragment.this, e.getMessage());
                // getString and the views need an attached fragment, and this callback can arrive
                // after the fragment has left its activity.
                if (isAdded()) {
                    Toast.makeText(context,
                            String.format(getString(R.string.error_login_message), e.getMessage()),
                            Toast.LENGTH_SHORT).show();

                    // This undoes the back-navigation block that the login tap set before the
                    // request started.
                    allowBackNav = true;
                    UIUtils.hideProgress(progressView, formContainer);
                }
            }
        });
    }

    @Override
    public void validateForm() {

        String password = etPassword.getText().toString().trim();
        String emailAdd = etEmail.getText().toString().trim();

        // Both checks must pass. For example, a valid email with a password that fails
        // isPasswordValid leaves the button disabled.
        boolean enableSubmit = ((Utils.isEmailValid(emailAdd)) && (Utils.isPasswordValid(password)));
        if (enableSubmit) {
            btnSubmit.setEnabled(true);
        } else {
            btnSubmit.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden for every click, including the ones passed on to super.onClick.
        UIUtils.hideKeyboard(getActivity().getCurrentFocus(), context);
        switch (view.getId()) {
            case R.id.btn_login:

                // show offline mode message
                if (!DeviceUtils.isOnline(context)) {
                    Toast.makeText(context, getString(R.string.error_network_desc),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                UIUtils.showProgress(true, progressView, formContainer);

                // Back navigation stays blocked while the request is in flight. The failure
                // callbacks set it back to true.
                allowBackNav = false;

                AnalyticsUtils.sendEvent("login", "sign_up_method", "manual");
                // Code 2 is the same login-method value that RegisterFragment saves for a manual
                // sign-up.
                AuthUtils.saveLoginMethod(context, 2);

                // The values are read and trimmed the same way validateForm reads them, so the
                // values sent match the values that enabled the button.
                String email = etEmail.getText().toString().trim();
                String password = etPassword.getText().toString().trim();

                authUtils.doEmailPwdSignIn(email, password, new AuthUtils.FirebaseAuthCallback() {
                    @Override
                    public void onSuccess(final FirebaseUser firebaseUser, GoogleSignInAccount googleSignInAccount) {

                        // checks if the user exists in the database, saves the user there otherwise
                        userDatabaseReference.child(authUtils.getCurrentUser().getUid())
                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (dataSnapshot.exists()) {
                                            updateProfile(dataSnapshot);
                                            doPostLogin(getActivity());
                                        } else {
                                            forceSaveCredentials(firebaseUser);
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                        // A cancelled read resets the form and re-validates it, so
                                        // the button matches the current input again.
                                        resetForm();
                                        validateForm();
                                        DebugLog.w(LoginFragment.this,
                                                "onCancelled " + databaseError.getMessage());
                                    }
                                });
                    }

                    @Override
                    public void onFailure(String exception) {
                        // Nothing is shown if the fragment has already been detached by the time
                        // sign-in fails.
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
                Fragment fragment = new ChangePwdFragment();
                Bundle bundle = new Bundle();
                // This flag tells ChangePwdFragment that it was opened from the login screen.
                bundle.putBoolean("com.mellavo.eesy.EXTRA_FROM_LOGIN", true);
                fragment.setArguments(bundle);

                // The back-stack entry "login" lets back return here. commitAllowingStateLoss lets
                // the commit go through even after the activity has saved its state, though the
                // change can then be lost on restore.
                getFragmentManager().beginTransaction()
                        .replace(R.id.main_container, fragment, "change_password")
                        .addToBackStack("login")
                        .commitAllowingStateLoss();
                break;

            default:
                // The Facebook and Google buttons reach this branch, since their ids have no case
                // here.
                super.onClick(view);
                break;
        }

    }
}
