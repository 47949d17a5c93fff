// Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings: developer mode, which the
// app only reads and never turns on.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    FirebaseRemoteConfigSettings() {
    }

    public boolean isDeveloperModeEnabled() {
        return false;
    }
}
