// Stand-in for Firebase Authentication's FirebaseAuthException: the failure of a FirebaseAuth
// stand-in call, with a message that says why.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {

    public FirebaseAuthException(String message) {
        super(message);
    }
}
