/*
 * Reacts to each download broadcast by looking up the DowloadingItem stored for that download id,
 * and ignores ids with no record. For a tracked download it queries the DownloadManager. On
 * success with type 0, it upserts a Leaflet from the download's title, description and local URI,
 * then starts RegisterMaterialService with the name and company. The tracking record is then
 * deleted whatever the outcome, which ends isFileCurrentlyDownloading's "in progress" answer for
 * that file.
 */
package com.mellavo.acb.material;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.mellavo.acb.data.model.DowloadingItem;
import com.mellavo.acb.data.model.Leaflet;
import com.mellavo.acb.realm.RealmUtil;

import io.realm.Realm;

/** Registers the file to realm db so it wont reappear to scan materials
 * and registers the file to web service
 */
public class MaterialDownloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {

        // A missing extra gives 0, which matches only a record stored with id 0.
        final long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
        final Realm realm = Realm.getDefaultInstance();

        final DowloadingItem downloadItem = realm.where(DowloadingItem.class)
                .equalTo("id", referenceId)
                .findFirst();

        if (downloadItem != null && downloadItem.isValid()) { // check if currently on the db since all files are being received by system
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(referenceId));

            // An empty cursor, as when the download was removed, skips straight to deleting the
            // record.
            if (cursor != null && cursor.moveToFirst()) {

                int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int status = cursor.getInt(columnIndex);

                if (DownloadManager.STATUS_SUCCESSFUL == status) {

                    // DownloadUtils.downloadMaterial set the title to the file name and the
                    // description to the company, so this reads back the scanned values.
                    final String fileName = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
                    final String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    final String companyFrom = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION));

                    if (downloadItem.getType() == 0) { // check type for download manager to diff with used for qr scan

                        saveFileToRealm(realm, fileName, companyFrom, localUri);

                        // Started only after the leaflet is saved, and only for successful type 0
                        // downloads.
                        RegisterMaterialService.startService(context, fileName, companyFrom);

                    }
                }
            }

            // Runs for failed and non-zero-type downloads too, so a failed file can be scanned and
            // downloaded again.
            realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // delete that download item when done
                        DowloadingItem deleteItem = realm.where(DowloadingItem.class)
                                .equalTo("id", referenceId)
                                .findFirst();

                        // The record is fetched again by id inside the transaction instead of
                        // reusing downloadItem.
                        deleteItem.deleteFromRealm();
                    }
                });

            if (cursor != null) {
                cursor.close();
            }
        }

       // Reached on every path, including untracked ids, to close the instance opened at the
       // start.
       realm.close();
    }

    /**
     * An upsert keyed on name plus company. If ("a.pdf", "X") already exists with id 5, it keeps
     * id 5 and gets the new URI and timestamp. A new pair takes the next key from RealmUtil.
     */
    private void saveFileToRealm(final Realm realm, final String fileName, final String company, final String localUri) {

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                // check if file with same name and company is already in db
                Leaflet item = realm.where(Leaflet.class)
                        .equalTo("name", fileName)
                        .equalTo("company", company)
                        .findFirst();

                if (item == null) { //if not then create
                    item = realm.createObject(Leaflet.class);
                    item.setId(RealmUtil.getNextKey(realm, Leaflet.class));
                }

                item.setName(fileName);
                item.setCompany(company);
                item.setLocalUri(localUri);
                item.setTimestamp(System.currentTimeMillis());
            }
        });
    }
}
