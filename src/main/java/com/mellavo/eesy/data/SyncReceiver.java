/*
 * Passes the result that SyncService broadcasts on to a SyncCallback, reading the success flag
 * from its message extra.
 */
package com.mellavo.eesy.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SyncReceiver extends BroadcastReceiver {

    private SyncCallback callback;

    public interface SyncCallback {

        void onSyncCompleted(boolean isSuccessful);
    }

    public SyncReceiver(SyncCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without the extra are ignored, as is every broadcast when the receiver was
        // built with a null callback.
        if (intent.hasExtra(SyncService.EXTRA_MESSAGE) && callback != null) {

            Boolean isSuccess = intent.getBooleanExtra(SyncService.EXTRA_MESSAGE, false);
            callback.onSyncCompleted(isSuccess);

        }
    }


}
