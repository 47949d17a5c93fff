/*
 * Hands each received push intent to a fresh NotifCommand, then aborts the broadcast so
 * lower-priority receivers of an ordered broadcast never see it.
 */
package com.mellavo.eesy.notification.gcm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class AppBgNotifListener extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotifCommand command = new NotifCommand();
        command.execute(context, intent);
        abortBroadcast();
    }


}
