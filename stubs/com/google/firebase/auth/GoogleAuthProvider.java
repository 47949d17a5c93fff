// Stand-in for Firebase Authentication's GoogleAuthProvider: makes a credential from a Google ID
// token (or, lacking one, the access token) for the FirebaseAuth stand-in.
package com.google.firebase.auth;

public class GoogleAuthProvider {

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential("google.com", idToken != null ? idToken : accessToken);
    }
}
