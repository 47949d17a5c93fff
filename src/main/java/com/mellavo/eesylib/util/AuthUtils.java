/*
 * Wraps Firebase Authentication together with Facebook and Google sign-in, and stores the login
 * state and method through PreferencesWrapper. A provider flow runs in stages: set up the provider
 * client, start its sign-in UI, route the activity result back, then exchange the provider token
 * for a Firebase credential whose outcome reaches a FirebaseAuthCallback. Email/password, account
 * creation and anonymous sign-in go straight to Firebase. Sign-out clears Firebase first and then
 * uses the stored login method to pick which provider to sign out. Provider clients and the
 * auth-state listener live in instance fields, so a caller must keep using the same instance
 * across these steps.
 */
package com.mellavo.eesylib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.mellavo.eesylib.wrappers.PreferencesWrapper;

import java.util.Arrays;

/**
 * Implements the connection-failure listener so that this object can be handed to enableAutoManage
 * in setupGoogleClient.
 */
public class AuthUtils implements
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = AuthUtils.class.getSimpleName();

    /**
     * Request code for the Google sign-in activity; the caller's onActivityResult must compare
     * against this value to recognise the result.
     */
    public static final int GOOGLE_SIGN_IN = 9001;

    /**
     * Login method codes saved with saveLoginMethod and read back in doFirebaseSignOut to decide
     * which provider to sign out.
     */
    public static final int METHOD_GOOGLE = 0;
    public static final int METHOD_FACEBOOK = 1;
    public static final int METHOD_MANUAL = 2;

    private FirebaseAuth firebaseAuthUtils;
    /**
     * Created lazily by setupFacebookClient; it stays null until then, and
     * onFacebookActivityResult does nothing while it is null.
     */
    private CallbackManager facebookCallbackManager;
    /**
     * Created lazily by setupGoogleClient; doGoogleSignIn and signOutGoogle depend on it already
     * existing.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Created once per instance on the first addAuthStateListener call and reused by
     * removeListener.
     */
    private FirebaseAuth.AuthStateListener authStateListener;

    public interface FirebaseAuthCallback {
        void onSuccess(FirebaseUser user, GoogleSignInAccount account);
        void onFailure(String errorMessage);
    }

    public interface FirebaseResetPwdCallback {
        void onSuccess();
        void onFailure(String errorMessage);
    }

    public interface OnSignOutListener {
        void onPostLogout();
    }

    public interface OnStateChangedCallback {
        void onUserStateChanged();
    }

    private AuthUtils(){
        this.firebaseAuthUtils = FirebaseAuth.getInstance();
    }

    /**
     * Each call builds a new object, so clients and listeners set up on one instance are not
     * visible from another.
     */
    public static AuthUtils getInstance(){
        return new AuthUtils();
    }

    /**
     * The static helpers only delegate to PreferencesWrapper, so login state persists apart from
     * any AuthUtils instance.
     */
    public static void saveLoginStatus(Context context) {
        PreferencesWrapper.saveLoginStatus(context);
    }

    public static void saveLoginMethod(Context context, int method) {
        PreferencesWrapper.saveLoginMethod(context, method);
    }

    public static boolean isLoggedIn(Context context) {
        return PreferencesWrapper.isLoggedIn(context);
    }

    public static int getLoginMethod(Context context) {
        return PreferencesWrapper.getLoginMethod(context);
    }

    public FirebaseUser getCurrentUser(){
        return firebaseAuthUtils.getCurrentUser();
    }

    /**
     * Only the callback from the first call is captured, because the listener is built only while
     * the field is null; later calls register the same listener object again, and their callback
     * argument is not used.
     */
    public void addAuthStateListener(final OnStateChangedCallback callback) {
        if (authStateListener == null) {

            authStateListener = new FirebaseAuth.AuthStateListener() {

                @Override
                public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                    FirebaseUser currentUser = firebaseAuth.getCurrentUser();

                    // Reloads the signed-in user so the server state is checked; only a failed
                    // reload can trigger the callback, and a signed-out state does nothing.
                    if (currentUser != null) {
                        currentUser.reload()
                                .addOnFailureListener(new OnFailureListener() {

                                    @Override
                                    public void onFailure(@NonNull Exception e) {

                                        // Failures whose message contains "network error" are
                                        // ignored, so being offline does not count as a change in
                                        // user state; any other failure notifies the caller.
                                        if (!e.getLocalizedMessage().contains("network error")) {
                                            DebugLog.w(TAG, "testdata e " + e.getLocalizedMessage());
                                            callback.onUserStateChanged();
                                        }
                                    }

                                });
                    }
                }

            };
        }

        firebaseAuthUtils.addAuthStateListener(authStateListener);
    }

    /**
     * Safe to call before addAuthStateListener, since nothing is removed while the listener is
     * still null.
     */
    public void removeListener() {
        if (firebaseAuthUtils != null && authStateListener != null)
            firebaseAuthUtils.removeAuthStateListener(authStateListener);
    }

    /**
     * Requires a signed-in user; getCurrentUser() is dereferenced directly, and the caller's
     * listener receives the completed update task.
     */
    public void updateFirebaseUserInfo(String updatedName, OnCompleteListener listener) {
        UserProfileChangeRequest profileUpdate = new UserProfileChangeRequest.Builder()
                .setDisplayName(updatedName)
                .build();

        getCurrentUser().updateProfile(profileUpdate)
                .addOnCompleteListener(listener);
    }

    /**
     * Both outcomes go through the callback: on success it gets the new user and a null Google
     * account, and on failure it gets the exception's localized message.
     */
    public void createAccount(String email, String password, final FirebaseAuthCallback callback) {
        firebaseAuthUtils.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {

                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            callback.onSuccess(task.getResult().getUser(), null);
                        } else {
                            callback.onFailure(task.getException().getLocalizedMessage());
                        }
                    }

                });
    }

    /**
     * Same callback shape as createAccount: the user is taken from the AuthResult and the Google
     * account argument is null.
     */
    public void doEmailPwdSignIn(String email, String password, final FirebaseAuthCallback callback) {
        firebaseAuthUtils.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {

                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            callback.onSuccess(task.getResult().getUser(), null);
                        } else {
                            callback.onFailure(task.getException().getLocalizedMessage());
                        }
                    }

                });
    }

    public void doAnonymousSignIn(final FirebaseAuthCallback callback) {
        firebaseAuthUtils.signInAnonymously()
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {

                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            callback.onSuccess(task.getResult().getUser(), null);
                        } else {
                            callback.onFailure(task.getException().getLocalizedMessage());
                        }
                    }
                });
    }

    /**
     * Adapts the Task success and failure listeners to the two-method callback; on failure only
     * the localized exception message is passed on.
     */
    public void resetPassword(String email, final FirebaseResetPwdCallback callback) {
        firebaseAuthUtils.sendPasswordResetEmail(email)
                .addOnSuccessListener(new OnSuccessListener<Void>() {

                    @Override
                    public void onSuccess(Void aVoid) {
                        callback.onSuccess();
                    }

                })
                .addOnFailureListener(new OnFailureListener() {

                    @Override
                    public void onFailure(@NonNull Exception e) {
                        callback.onFailure(e.getLocalizedMessage());
                    }

                });
    }

    /**
     * The listener always learns of the outcome through onPostLogout, but on the Google path it is
     * called only from the sign-out result callback, so it runs asynchronously.
     */
    public void doFirebaseSignOut(final Context context, final OnSignOutListener listener) {

        // Firebase is signed out first, whatever the provider, so the Firebase session ends even
        // if the provider sign-out is still pending.
        firebaseAuthUtils.signOut();

        int method = getLoginMethod(context);

        // Facebook logout completes synchronously, so the listener is called right away; methods
        // other than Facebook and Google, such as manual, skip provider sign-out.
        if (METHOD_FACEBOOK == method) {
            signoutFacebook();
            listener.onPostLogout();
        } else if (METHOD_GOOGLE == method) {
            signOutGoogle(new ResultCallback<Status>() {

                @Override
                public void onResult(@NonNull Status status) {
                    DebugLog.w(TAG, "testdata google logout successfully");
                    listener.onPostLogout();
                }

            });
        } else {
            listener.onPostLogout();
        }
    }

    // ==================
    // FACEBOOK SIGN IN/OUT
    // ==================

    public void setupFacebookClient(FacebookCallback<LoginResult> callback) {

        // Creates the manager and registers the callback only once per instance; a callback passed
        // on later calls is ignored.
        if (facebookCallbackManager == null) {
            facebookCallbackManager = CallbackManager.Factory.create();

            LoginManager.getInstance().registerCallback(facebookCallbackManager, callback);
        }
    }

    public void doFacebookSignIn(Fragment fragment) {
        // Requests the profile and email read permissions; the result comes back through
        // onFacebookActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(fragment, Arrays.asList("public_profile", "email"));
    }

    /**
     * Must be forwarded from the host's onActivityResult so the registered FacebookCallback
     * receives the login result.
     */
    public void onFacebookActivityResult(int requestCode, int resultCode, Intent data) {
        if (facebookCallbackManager != null) {
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Exchanges the Facebook access token for a Firebase credential and signs in with it.
     */
    public void handleFirebaseFacebookSignIn(AccessToken token, final FirebaseAuthCallback callback) {
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());

        firebaseAuthUtils.signInWithCredential(credential)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {

                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // On success the user is read from the FirebaseAuth instance rather
                            // than from the task result.
                            FirebaseUser user = firebaseAuthUtils.getCurrentUser();
                            callback.onSuccess(user, null);
                        } else {
                            callback.onFailure(task.getException().getLocalizedMessage());
                        }
                    }
                });

    }

    /**
     * Logs out of Facebook only when an access token exists; otherwise it does nothing.
     */
    public void signoutFacebook() {
        if (AccessToken.getCurrentAccessToken() != null)
            LoginManager.getInstance().logOut();
    }

    // ===========
    // GOOGLE SIGN IN/OUT
    // ============

    public void setupGoogleClient(FragmentActivity context, String serverClientId) {

        // Builds the client only once per instance, so the server client id and activity from the
        // first call are kept.
        if (googleApiClient == null) {
            // requestIdToken makes the signed-in account carry an ID token, which
            // handleFirebaseGoogleSignIn turns into a Firebase credential.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(serverClientId)
                    .requestEmail()
                    .build();

            // enableAutoManage ties the client's connection to the activity's lifecycle and sends
            // connection failures to onConnectionFailed on this object.
            googleApiClient = new GoogleApiClient.Builder(context)
                    .enableAutoManage(context, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();

            googleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                @Override
                public void onConnected(@Nullable Bundle bundle) {
                }

                @Override
                public void onConnectionSuspended(int i) {
                    DebugLog.w(TAG, "testdata connection suspended");
                }

            });

        }
    }

    /**
     * Lets callers check that setupGoogleClient has run before calling doGoogleSignIn or
     * signOutGoogle.
     */
    public boolean isGoogleClientValid() {
        return googleApiClient != null;
    }

    /**
     * Uses the client from setupGoogleClient; the result arrives in the activity's
     * onActivityResult with request code GOOGLE_SIGN_IN.
     */
    public void doGoogleSignIn(Activity context) {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        context.startActivityForResult(signInIntent, GOOGLE_SIGN_IN);
    }

    /**
     * Signs out at once when the client is connected; otherwise it starts a connection and signs
     * out once that connection succeeds.
     */
    public void signOutGoogle(final ResultCallback callback) {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(callback);
        } else {
            googleApiClient.connect();
            // One-shot callbacks: onConnected unregisters itself first so that later reconnections
            // do not repeat the sign-out.
            googleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                @Override
                public void onConnected(@Nullable Bundle bundle) {
                    googleApiClient.unregisterConnectionCallbacks(this);
                    if (googleApiClient.isConnected()) {
                        Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(callback);
                    }
                }

                @Override
                public void onConnectionSuspended(int i) {
                    DebugLog.w(TAG, "Google API Client Connection Suspended");
                }
            });
            DebugLog.w(TAG, "testdata google client is not connected");
        }
    }

    public void handleFirebaseGoogleSignIn(final GoogleSignInAccount googleSignInAccount,final FirebaseAuthCallback callback) {
        // Builds the credential from the account's ID token alone, with the access token argument
        // null.
        AuthCredential credential = GoogleAuthProvider.getCredential(googleSignInAccount.getIdToken(), null);

        firebaseAuthUtils.signInWithCredential(credential)
                .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                    @Override
                    public void onSuccess(AuthResult authResult) {
                        // Unlike the other sign-in paths, success also hands back the Google
                        // account, so the caller can read its profile data.
                        callback.onSuccess(authResult.getUser(), googleSignInAccount);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // This path reports getMessage, whereas the other failure paths use
                        // getLocalizedMessage.
                        callback.onFailure(e.getMessage());
                    }
                });

    }

    /**
     * Connection failures from the auto-managed Google client are only logged, so a caller waiting
     * on sign-in or sign-out hears nothing from this path.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        DebugLog.w("Authorization", "connection failed");
    }

}
