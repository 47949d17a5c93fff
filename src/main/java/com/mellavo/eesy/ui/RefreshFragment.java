/*
 * Fragment base for screens that pull fresh data through SyncService. A refresh registers a
 * broadcast listener and starts the sync, and the result is reported to the subclass when the
 * listener fires.
 */
package com.mellavo.eesy.ui;

import android.widget.Toast;

import com.mellavo.eesy.R;
import com.mellavo.eesy.data.SyncReceiver;
import com.mellavo.eesy.data.SyncService;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesylib.util.DeviceUtils;

public abstract class RefreshFragment extends FirebaseFragment implements SyncReceiver.SyncCallback {

    /**
     * Kept so the same receiver can be unregistered when the sync completes.
     */
    private SyncReceiver syncReceiver;

    protected abstract void onRefreshData();

    protected abstract void onRefreshDataFinished(boolean success);

    @Override
    public void onSyncCompleted(boolean success) {
        onRefreshDataFinished(success);
        // Unregisters after notifying the subclass, so one receiver serves only one refresh.
        releaseSyncReceiver();
    }

    @Override
    public void onDestroy() {
        releaseSyncReceiver();
        super.onDestroy();
    }

    private void releaseSyncReceiver() {
        if (syncReceiver != null) {
            AppUtils.unregisterSyncListener(context, syncReceiver);
            syncReceiver = null;
        }
    }

    public void doRefreshData(String sheetKey, final OnRefreshCallback callback) {
        if (DeviceUtils.isOnline(context)) {
            releaseSyncReceiver();
            syncReceiver = AppUtils.registerSyncListener(context, this);
            SyncService.syncNotifications(context, sheetKey);
        } else {
            Toast.makeText(context, getString(R.string.error_network_desc), Toast.LENGTH_SHORT).show();
            callback.onRefreshCancelled();
        }
    }

    public interface OnRefreshCallback {
        public void onRefreshCancelled();
    }
}
