// Stand-in for Firebase Authentication's UserProfileChangeRequest: the display name that
// FirebaseUser.updateProfile sets.
package com.google.firebase.auth;

/**
 * Only the display name can be changed with this builder; the real builder also has setPhotoUri.
 */
public class UserProfileChangeRequest {

    final String displayName;
    final boolean displayNameSet;

    private UserProfileChangeRequest(String displayName, boolean displayNameSet) {
        this.displayName = displayName;
        this.displayNameSet = displayNameSet;
    }

    public static class Builder {
        private String displayName;
        private boolean displayNameSet;

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            this.displayNameSet = true;
            return this;
        }

        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(displayName, displayNameSet);
        }
    }
}
