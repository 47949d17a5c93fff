// Stand-in for Firebase Authentication's AuthResult: the user that a sign-in of the FirebaseAuth
// stand-in signed in.
package com.google.firebase.auth;

public class AuthResult {

    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
