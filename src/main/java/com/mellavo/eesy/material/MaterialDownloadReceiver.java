/*
 * Handles DownloadManager completion broadcasts. It looks up the finished download id among the
 * tracked DowloadingItem records; for a successful leaflet download it inserts or updates a
 * Leaflet row from the download's title, description and local URI, then starts
 * RegisterMaterialService. A tracked record is then deleted whether the download succeeded or not,
 * so the file can be requested again. Broadcasts for ids that are not tracked only open and close
 * the Realm.
 */
package com.mellavo.eesy.material;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.mellavo.eesy.data.model.DowloadingItem;
import com.mellavo.eesy.data.model.Leaflet;
import com.mellavo.eesy.realm.RealmUtil;

import io.realm.Realm;

public class MaterialDownloadReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(final Context context, Intent intent) {
    // A missing extra gives 0, which matches only if some record has id 0.
    final long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);

    final Realm realm = Realm.getDefaultInstance();

    // Get the downloading item from the currently downloading realm list
    final DowloadingItem currentlyDownloading = realm.where(DowloadingItem.class)
            .equalTo("id", referenceId)
            .findFirst();

    if (currentlyDownloading != null && currentlyDownloading.isValid()) {
      // Process the type for either leaflet of product
      DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
      // The query is filtered by a single id, so the cursor holds at most one row.
      final Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(referenceId));

      if (cursor != null && cursor.moveToFirst()) {
        int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
        int status = cursor.getInt(columnIndex);

        // Check if there were no errors
        if (8 == status) {
          // DownloadUtils set the title and description to the file name and company, so they come
          // back here unchanged.
          String fileName = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
          String fileUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
          String company = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION));

          // Type 0 is a leaflet
          if (currentlyDownloading.getType() == 0) {
            saveFileToRealm(realm, fileName, company, fileUri);
            RegisterMaterialService.startService(context, fileName, company);
          }
        }
      }

        // Delete the reference to the downloading item
        realm.executeTransaction(new Realm.Transaction() {
          @Override
          public void execute(Realm realm) {
            // The record is looked up again inside the transaction. This runs even when the cursor
            // was empty or the download failed, so a failed download no longer blocks a retry of
            // the same name.
            DowloadingItem deleteItem = realm.where(DowloadingItem.class)
                    .equalTo("id", referenceId)
                    .findFirst();
            deleteItem.deleteFromRealm();
          }
        });

      if (cursor != null) {
        cursor.close();
      }
    }

    // This is outside the if, so the Realm is closed for untracked ids as well.
    realm.close();
  }

  /**
   * Save the filename, company and local uri to realm
   */

  private void saveFileToRealm(final Realm realm,
                               final String fileName,
                               final String company,
                               final String localUri) {
    // Works as an upsert keyed on the name and company pair. For example, downloading "a.pdf"
    // again from the same company updates the local URI and timestamp of the existing row instead
    // of adding a second row.
    realm.executeTransaction(new Realm.Transaction() {
      @Override
      public void execute(Realm realm) {
        Leaflet currentLeaflet = realm.where(Leaflet.class)
                .equalTo("name", fileName)
                .equalTo("company", company)
                .findFirst();

        if (currentLeaflet == null) {
          currentLeaflet = realm.createObject(Leaflet.class);
          // A new row gets its id from RealmUtil right after creation; an existing row keeps its
          // id.
          currentLeaflet.setId(RealmUtil.getNextKey(realm, Leaflet.class));
        }

        currentLeaflet.setName(fileName);
        currentLeaflet.setCompany(company);
        currentLeaflet.setLocalUri(localUri);
        currentLeaflet.setTimestamp(System.currentTimeMillis());
      }
    });
  }
}
