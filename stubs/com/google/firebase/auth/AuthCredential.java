// Stand-in for Firebase Authentication's AuthCredential: a provider name and the token that the
// provider handed out; the FirebaseAuth stand-in keeps one account per provider and token.
package com.google.firebase.auth;

public class AuthCredential {

    final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }
}
