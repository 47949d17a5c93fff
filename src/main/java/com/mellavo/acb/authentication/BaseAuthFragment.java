/*
 * Shared base for the sign-in screens. It takes Firebase Realtime Database, the user Realm and
 * Remote Config in onAttach, takes the activity's AuthUtils in onStart, and sends Google and
 * Facebook sign-in results through snsAuthCallback. After a social sign-in succeeds, the user's
 * database node is read once. An existing profile is copied locally; otherwise a new profile is
 * built from the Google account or the Firebase user and written both to Realm and to the
 * database. Either path ends in doPostLogin, which saves the login status, syncs or activates
 * Remote Config, and launches the code list, while failures restore the form through resetForm.
 */
package com.mellavo.acb.authentication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mellavo.acb.MainApp;
import com.mellavo.acb.R;
import com.mellavo.acb.data.model.User;
import com.mellavo.acb.ui.FirebaseActivity;
import com.mellavo.acb.ui.UIUtils;
import com.mellavo.acb.util.AppUtils;
import com.mellavo.acb.util.PreferencesWrapper;
import com.mellavo.eesylib.ui.BaseFragment;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.AuthUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.DeviceUtils;

import io.realm.Realm;

/**
 * The host must be a FirebaseActivity, because onAttach, onStart and updateProfile cast
 * getActivity() to it. Subclasses assign formContainer and progressView from their own layouts;
 * resetForm and onRemoteConfigComplete touch them only when they are non-null.
 */
public class BaseAuthFragment extends BaseFragment implements View.OnClickListener {

    protected FirebaseDatabase firebaseDatabase;
    protected DatabaseReference userDatabaseReference;
    protected Realm userRealm;
    private FirebaseRemoteConfig firebaseRemoteConfig;
    protected View formContainer, progressView;
    protected Button btnSubmit;
    protected AuthUtils authUtils;
    /**
     * Read through isBackNavAllowed. This class sets it to true in onAttach and again in
     * resetForm, and never sets it to false.
     */
    protected boolean allowBackNav;
    protected Context context;

    /**
     * Runs when the Remote Config fetch started by AppUtils.sync finishes. Fetched values are
     * activated only on success, but the config is saved and the code list launched either way, so
     * a failed fetch still lets the user in.
     */
    private OnCompleteListener<Void> onRemoteConfigComplete = new OnCompleteListener<Void>() {
        @Override
        public void onComplete(@NonNull Task<Void> task) {
            if (!isAdded()) {
                return;
            }
            if (task.isSuccessful()) {
                firebaseRemoteConfig.activateFetched();
            }
            PreferencesWrapper.saveConfig(getActivity(), firebaseRemoteConfig);
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }
            AppUtils.launchCodeList(getActivity());
        }
    };

    protected AuthUtils.FirebaseAuthCallback snsAuthCallback = new AuthUtils.FirebaseAuthCallback() {
        @Override
        public void onSuccess(final FirebaseUser firebaseUser, final GoogleSignInAccount account) {
            if (!isAdded()) {
                return;
            }
            UIUtils.hideKeyboard(getActivity().getCurrentFocus(), context);
            // Reads the node under the current user's uid a single time to tell a returning user,
            // whose profile is copied locally, from a new one.
            userDatabaseReference.child(authUtils.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    DebugLog.w(BaseAuthFragment.this,"onDataChange dataSnapshotExists:"+((dataSnapshot != null) ? dataSnapshot.toString() : "NULL")+"***");
                    if (dataSnapshot.exists()) {
                        updateProfile(dataSnapshot);
                        // update info and sync
                        doPostLogin(getActivity());
                    } else{
                        // Google account fields are used when an account is present. With a null
                        // account, the whole Firebase display name becomes the first name and the
                        // last name is empty, e.g. "Ana Lee" gives firstName "Ana Lee" and
                        // lastName "".
                        String firstName = (account != null) ? account.getGivenName() : firebaseUser.getDisplayName();
                        String lastName = (account != null) ? account.getFamilyName() : "";
                        String email = (account != null) ? account.getEmail() : firebaseUser.getEmail();

                        // The profile goes into Realm first, with the remaining fields null, and
                        // the same User is then pushed to the database node. Post-login runs only
                        // after that write succeeds and only while the fragment is still added.
                        User user = User.updateUserLocal(getActivity(), userRealm, firstName, lastName, email, null, null, null, null, null);
                        User.updateUserFirebaseDb(firebaseUser, user, userDatabaseReference, new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                if (isAdded()) {
                                    doPostLogin(getActivity());
                                }
                            }
                        }, new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                resetForm();
                            }
                        });
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    DebugLog.w(BaseAuthFragment.this,"onCancelled databaseError:"+((databaseError != null) ? databaseError.getDetails() : "NULL")+"***");
                    // A cancelled read, like a failed write, puts the form back instead of
                    // continuing the login.
                    resetForm();
                }
            });
        }

        @Override
        public void onFailure(String exception) {
            DebugLog.w(BaseAuthFragment.this, exception);
            if (isAdded()) {
                // The error text is inserted into the localized error_login_message format before
                // it is shown.
                Toast.makeText(context, String.format(getString(R.string.error_login_message), exception), Toast.LENGTH_SHORT).show();
                resetForm();
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // These are taken in onAttach so they are ready before any view or callback uses them;
        // authUtils is only set later, in onStart.
        firebaseDatabase = MainApp.getFirebaseDatabase();
        userDatabaseReference = firebaseDatabase.getReference(User.getUserDbNode());
        userRealm = ((FirebaseActivity) getActivity()).getUserRealm();
        MainApp app = (MainApp) getActivity().getApplicationContext();
        firebaseRemoteConfig = app.getFirebaseRemoteConfig();
        allowBackNav = true;
        this.context = context;
    }

    @Override
    public void onStart(){
        super.onStart();
        // authUtils is set only here, so any code that uses it relies on onStart having already
        // run.
        authUtils = ((FirebaseActivity) getActivity()).getAuthUtils();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The keyboard is hidden even for cancelled results; only RESULT_OK goes on to show the
        // progress view and handle the result.
        UIUtils.hideKeyboard(getActivity().getCurrentFocus(), context);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        UIUtils.showProgress(true, progressView, formContainer);
        // Google sign-in request code
        if (requestCode == 9001) {
            // get Log in result
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = result.getSignInAccount();
                authUtils.handleFirebaseGoogleSignIn(account, snsAuthCallback);
            } else {
                DebugLog.w(this, result.getStatus().getStatusMessage());
            }
        } else if (FacebookSdk.isFacebookRequestCode(requestCode)) {
            // Facebook results are handed to AuthUtils with the original request code, result code
            // and data.
            authUtils.onFacebookActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Undoes showProgress: it allows back navigation again and shows the form. The view part is
     * skipped when either view is missing.
     */
    protected void resetForm() {
        allowBackNav = true;
        if (formContainer != null && progressView != null) {
            UIUtils.hideProgress(progressView, formContainer);
            formContainer.setVisibility(View.VISIBLE);
        }
    }

    protected void updateProfile(DataSnapshot dataSnapshot) {
        AppUtils.updateProfile((FirebaseActivity) getActivity(), userRealm, dataSnapshot);
    }

    /**
     * Returns early once detached because the steps need the activity. When online, it syncs and
     * leaves launching to onRemoteConfigComplete. When offline, it activates the last fetched
     * config only if none has been saved yet, then launches the code list at once.
     */
    protected void doPostLogin(Activity activity) {
        if(!isAdded()){
            return;
        }
        try {
            UIUtils.hideKeyboard(activity.getCurrentFocus(), activity);
            AuthUtils.saveLoginStatus(context);

            if (DeviceUtils.isOnline(getActivity())) {
                AppUtils.sync(FacebookSdk.getApplicationContext(), firebaseRemoteConfig, onRemoteConfigComplete);
            } else {
                if(!PreferencesWrapper.isConfigSet(activity)) {
                    firebaseRemoteConfig.activateFetched();
                    PreferencesWrapper.saveConfig(activity, firebaseRemoteConfig);
                }
                AppUtils.launchCodeList(getActivity());
            }
        }catch (IllegalStateException e){
            e.printStackTrace();
        }
    }

    public boolean isBackNavAllowed(){
        return allowBackNav;
    }

    @Override
    public void onClick(View view) {
        // The login method is saved before the sign-in flow starts. Other ids are only logged,
        // which gives subclasses a fallback for ids they don't handle.
        switch (view.getId()) {
            case R.id.btn_signin_google:
                AnalyticsUtils.sendEvent("login", "sign_up_method", "google");
                // 0 = Google login method
                AuthUtils.saveLoginMethod(context,0);
                authUtils.doGoogleSignIn(getActivity());
                break;
            case R.id.btn_signin_facebook:
                AnalyticsUtils.sendEvent("login", "sign_up_method", "facebook");
                // 1 = Facebook login method
                AuthUtils.saveLoginMethod(context,1);
                authUtils.doFacebookSignIn(this);
                break;
            default:
                DebugLog.w(this, "action not supported");
                break;
        }
    }
}
