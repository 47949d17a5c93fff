/*
 * Shared base for the sign-in screens. It runs Google and Facebook sign-in, looks up or creates
 * the user's record in the Firebase database, then finishes login by syncing remote config and
 * opening the code list. onAttach gathers the database reference, the user Realm and the remote
 * config from the host FirebaseActivity and MainApp, and onStart fetches AuthUtils, so the click
 * handlers and callbacks depend on both having run. A successful result reaches snsAuthCallback
 * through AuthUtils; it reads the user node once and either copies the stored profile or writes a
 * new user, and both paths end in doPostLogin. Subclasses set formContainer, progressView and
 * btnSubmit, which resetForm uses to bring the form back after a failure.
 */
package com.mellavo.eesy.authentication;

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
import com.mellavo.eesy.MainApp;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.User;
import com.mellavo.eesy.ui.FirebaseActivity;
import com.mellavo.eesy.ui.UIUtils;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.ui.BaseFragment;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.AuthUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.DeviceUtils;

import io.realm.Realm;

public class BaseAuthFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Assigned in onStart rather than onAttach, so it is null until the fragment has started.
     */
    protected AuthUtils authUtils;

    protected Context context;
    protected FirebaseDatabase firebaseDatabase;
    protected DatabaseReference userDatabaseReference;
    protected Realm userRealm;
    protected View formContainer;
    protected View progressView;
    protected Button btnSubmit;
    /**
     * Read through isBackNavAllowed; onAttach and resetForm set it back to true.
     */
    protected boolean allowBackNav;
    private FirebaseRemoteConfig firebaseRemoteConfig;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        firebaseDatabase = MainApp.getFirebaseDatabase();
        userDatabaseReference = firebaseDatabase.getReference(User.getUserDbNode());
        // Both casts require the host activity to be a FirebaseActivity and the application to be
        // MainApp; any other host throws ClassCastException here.
        userRealm = ((FirebaseActivity)getActivity()).getUserRealm();

        MainApp app = (MainApp) getActivity().getApplicationContext();
        firebaseRemoteConfig = app.getFirebaseRemoteConfig();
        allowBackNav = true;
        // Kept for the toasts, keyboard hiding and login-status writes made later from
        // asynchronous callbacks.
        this.context = context;
    }

    @Override
    public void onStart() {
        super.onStart();
        authUtils = ((FirebaseActivity)getActivity()).getAuthUtils();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The keyboard is hidden for every result, including cancelled ones, before the RESULT_OK
        // check returns early.
        UIUtils.hideKeyboard(getActivity().getCurrentFocus(), context);
        if(resultCode != Activity.RESULT_OK){
            return;
        }

        // The progress view is shown for both Google and Facebook results. It is only hidden again
        // by resetForm, the remote config listener or a screen change. A failed Google result logs
        // and calls resetForm.
        UIUtils.showProgress(true, progressView, formContainer);

        // 9001 is the request code used for Google sign-in
        if (requestCode == 9001) {
            GoogleSignInResult googleSignInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (googleSignInResult.isSuccess()) {
                GoogleSignInAccount googleSignInAccount = googleSignInResult.getSignInAccount();
                // AuthUtils signs into Firebase with the Google account and reports back through
                // snsAuthCallback, which continues the login.
                authUtils.handleFirebaseGoogleSignIn(googleSignInAccount, snsAuthCallback);
            } else {
                DebugLog.w(this, googleSignInResult.getStatus().getStatusMessage());
                resetForm();
            }
        } else if(FacebookSdk.isFacebookRequestCode(requestCode)) {
            // Facebook request codes are passed on unchanged to AuthUtils together with the result
            // code and data.
            authUtils.onFacebookActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Undoes the progress state after a failed attempt; when a subclass has not set formContainer
     * or progressView, only the back-navigation flag is restored.
     */
    protected void resetForm(){
        allowBackNav = true;
        if(formContainer != null && progressView != null){
            UIUtils.hideProgress(progressView, formContainer);
            formContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies an existing user node into the local Realm through AppUtils; protected so subclasses
     * can replace it.
     */
    protected void updateProfile(DataSnapshot dataSnapshot){
        AppUtils.updateProfile((FirebaseActivity) getActivity(), userRealm, dataSnapshot);
    }

    /**
     * Final login step, reached once the user record exists both locally and in the database.
     * Online, it starts the remote config sync and leaves the next screen to remoteConfigListener;
     * offline, it activates the last fetched config only if none has been saved before, then opens
     * the code list at once.
     */
    protected void doPostLogin(Activity activity){
        // The callbacks that call this can arrive after the fragment is detached, when getActivity
        // would return null.
        if(!isAdded()){
            return;
        }

        try {
            UIUtils.hideKeyboard(activity.getCurrentFocus(), activity);
            AuthUtils.saveLoginStatus(context);
            if(DeviceUtils.isOnline(getActivity())){
                // The sync gets the application context from FacebookSdk rather than the activity,
                // and is given remoteConfigListener as its completion listener.
                AppUtils.sync(FacebookSdk.getApplicationContext(), firebaseRemoteConfig, remoteConfigListener);
            } else{
                if(!PreferencesWrapper.isConfigSet(activity)){
                    firebaseRemoteConfig.activateFetched();
                    PreferencesWrapper.saveConfig(activity, firebaseRemoteConfig);
                }
                AppUtils.launchCodeList(getActivity());
            }
        } catch (IllegalStateException exception){
            exception.printStackTrace();
        }
    }

    /**
     * The fetched config is activated only when the task succeeded, but it is saved and the code
     * list opened either way, so a failed fetch still finishes login with whatever config is
     * already active.
     */
    private OnCompleteListener<Void> remoteConfigListener = new OnCompleteListener<Void>() {
        @Override
        public void onComplete(@NonNull Task<Void> task) {
            if(!isAdded()){
                return;
            }
            if(task.isSuccessful()){
                firebaseRemoteConfig.activateFetched();
            }

            PreferencesWrapper.saveConfig(getActivity(), firebaseRemoteConfig);
            if(progressView != null){
                progressView.setVisibility(View.GONE);
            }
            AppUtils.launchCodeList(getActivity());
        }
    };

    /**
     * Receives the result of Firebase sign-in. googleSignInAccount may be null, and that decides
     * where the new user's name and email come from.
     */
    protected AuthUtils.FirebaseAuthCallback snsAuthCallback = new AuthUtils.FirebaseAuthCallback() {

        @Override
        public void onSuccess(final FirebaseUser firebaseUser, final GoogleSignInAccount googleSignInAccount) {
            if(!isAdded()){
                return;
            }
            UIUtils.hideKeyboard(getActivity().getCurrentFocus(), context);
            // Reads the user's node once, keyed by the current Firebase uid; a single-value
            // listener fires only once, so the write in the new-user branch does not trigger it
            // again.
            userDatabaseReference.child(authUtils.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(final DataSnapshot dataSnapshot) {
                    DebugLog.w(BaseAuthFragment.this, "onDataChange dataSnapshotExists:" + ((dataSnapshot != null) ? dataSnapshot.toString() : "NULL") + "***");
                    // An existing node means a returning user: the stored profile is copied
                    // locally and login finishes without writing to the database.
                    if (dataSnapshot.exists()) {
                        updateProfile(dataSnapshot);
                        doPostLogin(getActivity());
                    } else {
                        // New user: with a Google account, its given name, family name and email
                        // are used; otherwise the Firebase display name becomes the first name,
                        // the last name is empty and the Firebase email is used. For example,
                        // display name "A B" without a Google account gives firstName "A B" and
                        // lastName "".
                        String firstName = (googleSignInAccount != null) ? googleSignInAccount.getGivenName() : firebaseUser.getDisplayName();
                        String lastName = (googleSignInAccount != null) ? googleSignInAccount.getFamilyName() : "";
                        String emailAddress = (googleSignInAccount != null) ? googleSignInAccount.getEmail() : firebaseUser.getEmail();

                        // The record is written to the local Realm first and then pushed to the
                        // database; login continues only after the database write succeeds, and a
                        // failed write restores the form.
                        User user = User.updateUserLocal(getActivity(), userRealm, firstName, lastName, emailAddress, null, null, null, null, null);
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
                                resetForm();
                            }
                        });
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    DebugLog.w(BaseAuthFragment.this, "onCancelled databaseError:" + ((databaseError != null) ? databaseError.getDetails() : "NULL") + "***");
                    resetForm();
                }
            });
        }

        @Override
        public void onFailure(String message) {
            // The message is logged even when detached; the toast and form reset need a context
            // and views, so they wait on isAdded. The message is inserted into the
            // error_login_message format string.
            DebugLog.w(BaseAuthFragment.this, message);
            if(isAdded()){
                Toast.makeText(context, String.format(getString(R.string.error_login_message), message), Toast.LENGTH_SHORT).show();
                resetForm();
            }
        }
    };

    /**
     * Lets the host ask whether leaving this screen is allowed.
     */
    public boolean isBackNavAllowed(){
        return allowBackNav;
    }

    /**
     * Each sign-in button sends an analytics event and saves the login method, 1 for Facebook and
     * 0 for Google, before starting sign-in. Facebook sign-in is started with this fragment and
     * Google sign-in with the host activity. Subclasses pass unknown IDs here, which are only
     * logged.
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.btn_signin_facebook:
                AnalyticsUtils.sendEvent("login", "sign_up_method", "facebook");
                AuthUtils.saveLoginMethod(context, 1);
                authUtils.doFacebookSignIn(BaseAuthFragment.this);
                break;

            case R.id.btn_signin_google:
                AnalyticsUtils.sendEvent("login", "sign_up_method", "google");
                AuthUtils.saveLoginMethod(context, 0);
                authUtils.doGoogleSignIn(getActivity());
                break;

            default:
                DebugLog.w(this, "action not supported");
                break;
        }
    }
}
