/*
 * Runs a notification sync for a spreadsheet key off the main thread and announces the result.
 * syncNotifications starts the service with the key, onStartCommand hands it to a
 * NotifictionsSyncTask on the thread pool, and the task broadcasts its result under FILTER_ACTION
 * and EXTRA_MESSAGE, which SyncReceiver reads, then stops the service.
 */
package com.mellavo.acb.data;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.mellavo.acb.util.SheetsUtil;

/**
 * Used to sync data from notifications only
 */

public class SyncService extends Service {

    public final static String FILTER_ACTION = "com.mellavo.eesy.data.SyncService.FILTER_ACTION";

    public final static String EXTRA_MESSAGE = "com.mellavo.eesy.data.SyncService.EXTRA_MESSAGE";

    /**
     * Extra name for the spreadsheet key, not a full URL.
     */
    public final static String URL = "com.mellavo.eesy.data.SyncService.URL";

    public SyncService(){

    }

    public static void syncNotifications(Context appContext, String notificationSheetKey){
        Intent intent = new Intent(appContext, SyncService.class);
        intent.putExtra(URL,notificationSheetKey);
        appContext.startService(intent);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A start without the key launches no task and does not stop the service itself.
        if(intent != null && intent.hasExtra(URL)) {

            String notificationSheetKey = intent.getStringExtra(URL);

            //start async sync
            NotifictionsSyncTask task = new NotifictionsSyncTask();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, notificationSheetKey);

        }

        // If the process dies before stopSelf, the system restarts the service with the same
        // intent and the sync runs again.
        return START_REDELIVER_INTENT;
    }

    private class NotifictionsSyncTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {

            String notificationSheetKey = params[0];

            // Built here so its Realm opens on this worker thread, where syncData also runs and
            // closes it.
            NotificationHandler handler = new NotificationHandler();

            String notificationURL = SheetsUtil.getSpreadSheetListURL(notificationSheetKey, 1);

            return handler.syncData(notificationURL);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            Intent intent = new Intent(FILTER_ACTION);
            intent.putExtra(EXTRA_MESSAGE, success);
            sendBroadcast(intent);
            // The sync is done, so the service stops and is not redelivered.
            stopSelf();
        }
    }
}
