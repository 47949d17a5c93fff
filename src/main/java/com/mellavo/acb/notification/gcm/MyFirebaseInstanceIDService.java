/*
 * On each Firebase instance-ID token refresh, reads the current token from FirebaseInstanceId,
 * logs the event and passes the token to sendRegistrationToServer.
 */
package com.mellavo.acb.notification.gcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.mellavo.eesylib.util.DebugLog;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    public MyFirebaseInstanceIDService() {
    }

    @Override
    public void onTokenRefresh() {
        String refreshToken = FirebaseInstanceId.getInstance().getToken();

        DebugLog.w(this, "onTokenRefresh");
        sendRegistrationToServer(refreshToken);
    }

    private void sendRegistrationToServer(String token) {
        // TODO: Implement this method to send token to your app server.

    }

}
