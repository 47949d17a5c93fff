package com.mellavo.acb.notification.gcm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives push broadcasts while the app is in the background, builds the app's own notification
 * and then aborts the ordered broadcast.
 */
public class AppBgNotifListener extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new NotifCommand()
                .execute(context, intent);

        // stop our broadcast from going any further. don't want app/or
        // android default notification running
        abortBroadcast();
    }
}
