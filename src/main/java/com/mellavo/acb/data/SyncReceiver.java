/*
 * Passes the result broadcast by SyncService to a SyncCallback.
 */
package com.mellavo.acb.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Notifies its listener when a sync is completed
 */

public class SyncReceiver extends BroadcastReceiver {

    private SyncCallback callback;

    public SyncReceiver(SyncCallback callback){
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Broadcasts without the result extra are ignored, and so is every broadcast when no
        // callback was given.
        if(intent.hasExtra(SyncService.EXTRA_MESSAGE) && callback != null){

            Boolean isSuccess = intent.getBooleanExtra(SyncService.EXTRA_MESSAGE, false);

            callback.onSyncCompleted(isSuccess);
        }
    }

    /**
     * Receives true when the sync succeeded.
     */
    public interface SyncCallback{
        public void onSyncCompleted(boolean success);
    }
}
