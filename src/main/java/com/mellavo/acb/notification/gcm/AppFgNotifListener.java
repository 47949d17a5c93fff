/*
 * Posts a notification for each received push broadcast through NotifCommand, then tells the
 * callback given to setCallback and aborts the ordered broadcast so lower-priority receivers never
 * handle it.
 */
package com.mellavo.acb.notification.gcm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class AppFgNotifListener extends WakefulBroadcastReceiver {

    private NotificationCallback notificationCallback;

    public interface NotificationCallback {
        public void onMessageReceived();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        new NotifCommand()
                .execute(context, intent);

        // setCallback has to be called before any broadcast arrives, because the callback is used
        // here without a check.
        notificationCallback.onMessageReceived();

        // stop our broadcast from going any further or android default will run
        abortBroadcast();
    }

    public void setCallback(NotificationCallback callback) {
        notificationCallback = callback;
    }
}
