/*
 * On each Firebase token refresh, reads the current instance ID token, logs only whether it is
 * present so the token itself stays out of the log, and passes it to sendRegistrationToServer.
 */
package com.mellavo.eesy.notification.gcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.mellavo.eesylib.util.DebugLog;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        DebugLog.w(this, "onTokenRefresh refreshToken " + (refreshedToken != null ? "received" : "NULL"));
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
    }
}
