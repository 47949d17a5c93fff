// Stand-in for Firebase Authentication's FirebaseUser: an account of the in-memory FirebaseAuth
// stand-in (uid, e-mail, display name). reload and updateProfile complete at once.
package com.google.firebase.auth;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseUser {

    private final String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    private final String email;
    private String displayName;
    final boolean anonymous;

    FirebaseUser(String email, boolean anonymous) {
        this.email = email;
        this.anonymous = anonymous;
    }

    @NonNull
    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public synchronized String getDisplayName() {
        return displayName;
    }

    /** The account is kept in this process's memory, so there is nothing newer to read. */
    public Task<Void> reload() {
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> updateProfile(@NonNull UserProfileChangeRequest request) {
        if (request.displayNameSet) {
            displayName = request.displayName;
        }
        return Tasks.forResult(null);
    }
}
