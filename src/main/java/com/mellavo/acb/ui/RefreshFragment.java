/*
 * Base class for fragments that refresh notification data. doRefreshData checks connectivity,
 * registers this fragment as a sync listener and starts a notification sync for the given sheet
 * key; when the sync reports back, onSyncCompleted passes the result to the subclass and
 * unregisters the receiver. When the device is offline, it shows a toast and calls the caller's
 * OnRefreshCallback instead.
 */
package com.mellavo.acb.ui;

import android.widget.Toast;

import com.mellavo.acb.R;
import com.mellavo.acb.data.SyncReceiver;
import com.mellavo.acb.data.SyncService;
import com.mellavo.acb.util.AppUtils;
import com.mellavo.eesylib.util.DeviceUtils;

public abstract class RefreshFragment extends FirebaseFragment implements SyncReceiver.SyncCallback {

    private SyncReceiver syncReceiver;

    protected abstract void onRefreshData();
    protected abstract void onRefreshDataFinished(boolean isSuccess);

    @Override
    public void onSyncCompleted(boolean isSuccess) {
        onRefreshDataFinished(isSuccess);
        // This unregisters the receiver stored by the most recent doRefreshData call.
        unregisterSyncReceiver();
    }

    @Override
    public void onDestroy() {
        unregisterSyncReceiver();
        super.onDestroy();
    }

    private void unregisterSyncReceiver() {
        if (syncReceiver != null) {
            AppUtils.unregisterSyncListener(context, syncReceiver);
            syncReceiver = null;
        }
    }

    public void doRefreshData(String notificationSheetKey, final OnRefreshCallback callback) {
        if (DeviceUtils.isOnline(context)) {
            // The receiver is registered before the sync starts, so the completion callback has a
            // listener waiting for it.
            unregisterSyncReceiver();
            syncReceiver = AppUtils.registerSyncListener(context, this);
            SyncService.syncNotifications(context, notificationSheetKey);
        } else {
            Toast.makeText(context, getString(R.string.error_network_desc), Toast.LENGTH_SHORT).show();
            callback.onRefreshCancelled();
        }
    }

    public interface OnRefreshCallback {
        void onRefreshCancelled();
    }

}
