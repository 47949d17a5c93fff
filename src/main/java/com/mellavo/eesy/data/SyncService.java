/*
 * Runs a notification sync as a started service. syncNotifications starts it with a sheet key, and
 * onStartCommand launches a background task that builds the feed URL and calls
 * NotificationHandler.syncData. The task then broadcasts the boolean result under FILTER_ACTION
 * for SyncReceiver to read, and stops the service.
 */
package com.mellavo.eesy.data;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.mellavo.eesy.util.SheetsUtil;

public class SyncService extends Service {

    /**
     * Extra key that holds the sheet key, not a full URL; the URL is built later inside the task.
     */
    public static final String URL = "com.mellavo.eesy.data.SyncService.URL";
    public static final String FILTER_ACTION = "com.mellavo.eesy.data.SyncService.FILTER_ACTION";
    public static final String EXTRA_MESSAGE = "com.mellavo.eesy.data.SyncService.EXTRA_MESSAGE";



    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void syncNotifications(Context appContext, String notificationSheetKey){
        Intent intent = new Intent(appContext,SyncService.class);
        intent.putExtra(URL, notificationSheetKey);
        appContext.startService(intent);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(URL)) {
            String notificationSheetKey = intent.getStringExtra(URL);

            NotifictionsSyncTask task = new NotifictionsSyncTask();
            // The thread-pool executor lets this task run alongside other AsyncTasks instead of
            // waiting in the serial queue.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,notificationSheetKey);
        }
        // If the process dies before stopSelf, the system restarts the service and redelivers this
        // intent, so the sync is tried again.
        return Service.START_REDELIVER_INTENT;
    }

    private class NotifictionsSyncTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            String notificationSheetKey = params[0];


            NotificationHandler handler = new NotificationHandler();
            String url = SheetsUtil.getSpreadSheetListURL(notificationSheetKey, 1);

            return handler.syncData(url);
        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            Intent intent = new Intent(FILTER_ACTION);
            intent.putExtra(EXTRA_MESSAGE,result);

            sendBroadcast(intent);
            // The sync is done, so the service stops and is not redelivered.
            stopSelf();
        }

    }

}
