// Stand-in for Firebase Authentication's FacebookAuthProvider: makes a credential from a Facebook
// access token for the FirebaseAuth stand-in.
package com.google.firebase.auth;

public class FacebookAuthProvider {

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook.com", accessToken);
    }
}
