/*
 * Handles a push like the background receiver, running NotifCommand and aborting the broadcast,
 * and also tells the registered callback that a message arrived; setCallback must run before any
 * broadcast, since onReceive calls the callback without a null check.
 */
package com.mellavo.eesy.notification.gcm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class AppFgNotifListener extends WakefulBroadcastReceiver {
    private NotificationCallback notificationCallback;

    public interface NotificationCallback {
        void onMessageReceived();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NotifCommand command = new NotifCommand();
        command.execute(context, intent);

        notificationCallback.onMessageReceived();
        abortBroadcast();
    }

    public void setCallback(NotificationCallback notificationCallback) {
        this.notificationCallback = notificationCallback;
    }


}
