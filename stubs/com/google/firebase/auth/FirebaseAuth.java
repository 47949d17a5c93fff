// Stand-in for Firebase Authentication's FirebaseAuth (Firebase Auth is not served here). A sign-in
// service is not rebuilt: accounts live in this process's memory, passwords are compared as given,
// a Google or Facebook credential signs in as the account kept for its token (made on first use),
// and a reset mail is only accepted for a known address (nothing is sent). Results are play-services
// Tasks; their listeners and the auth-state listeners run on the main looper.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth);
    }

    private static final String TAG = "FirebaseAuth";
    private static FirebaseAuth instance;

    private final Map<String, FirebaseUser> usersByEmail = new HashMap<>();
    private final Map<String, String> passwordsByEmail = new HashMap<>();
    private final Map<String, FirebaseUser> usersByCredential = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    /**
     * The signed-in user is held only in memory, so it is lost when the process ends, where the
     * library keeps it across restarts.
     */
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void addAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.add(listener);
        notifyListener(listener);
    }

    public synchronized void removeAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.remove(listener);
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        String key = emailKey(email);
        if (key == null || !key.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            // Each failure here is a plain FirebaseAuthException, where the library raises
            // subclasses such as FirebaseAuthInvalidCredentialsException,
            // FirebaseAuthWeakPasswordException or FirebaseAuthUserCollisionException.
            return failed("The email address is badly formatted.");
        }
        if (password == null || password.length() < 6) {
            return failed("The given password is invalid. Password should be at least 6 characters.");
        }
        if (usersByEmail.containsKey(key)) {
            return failed("The email address is already in use by another account.");
        }
        FirebaseUser user = new FirebaseUser(key, false);
        usersByEmail.put(key, user);
        passwordsByEmail.put(key, password);
        return signedIn(user);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String key = emailKey(email);
        FirebaseUser user = key != null ? usersByEmail.get(key) : null;
        if (user == null) {
            return failed("There is no user record corresponding to this identifier. The user may have been deleted.");
        }
        if (!passwordsByEmail.get(key).equals(password)) {
            return failed("The password is invalid or the user does not have a password.");
        }
        return signedIn(user);
    }

    public synchronized Task<AuthResult> signInAnonymously() {
        if (currentUser != null && currentUser.anonymous) {
            return signedIn(currentUser);
        }
        return signedIn(new FirebaseUser(null, true));
    }

    public synchronized Task<AuthResult> signInWithCredential(@NonNull AuthCredential credential) {
        if (credential.token == null || credential.token.isEmpty()) {
            return failed("The supplied auth credential is malformed or has expired.");
        }
        String key = credential.provider + ":" + credential.token;
        FirebaseUser user = usersByCredential.get(key);
        if (user == null) {
            user = new FirebaseUser(null, false);
            usersByCredential.put(key, user);
        }
        return signedIn(user);
    }

    public synchronized Task<Void> sendPasswordResetEmail(@NonNull String email) {
        String key = emailKey(email);
        if (key == null || !usersByEmail.containsKey(key)) {
            return Tasks.forException(new FirebaseAuthException(
                    "There is no user record corresponding to this identifier. The user may have been deleted."));
        }
        Log.i(TAG, "password reset mail for " + key + " (not sent: no mail service here)");
        return Tasks.forResult(null);
    }

    public synchronized void signOut() {
        if (currentUser != null) {
            currentUser = null;
            notifyListeners();
        }
    }

    private Task<AuthResult> signedIn(FirebaseUser user) {
        currentUser = user;
        notifyListeners();
        // The returned task is already complete when the call returns, where the library's task
        // completes later, after a round trip to the server.
        return Tasks.forResult(new AuthResult(user));
    }

    private static Task<AuthResult> failed(String message) {
        return Tasks.forException(new FirebaseAuthException(message));
    }

    private static String emailKey(String email) {
        return email == null || email.trim().isEmpty() ? null : email.trim().toLowerCase(Locale.US);
    }

    private void notifyListeners() {
        for (AuthStateListener listener : new ArrayList<>(listeners)) {
            notifyListener(listener);
        }
    }

    private void notifyListener(final AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }
}
