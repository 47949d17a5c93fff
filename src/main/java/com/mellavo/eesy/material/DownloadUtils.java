/*
 * Queues a leaflet download with the platform DownloadManager after checking network, external
 * storage and free space, and records the queued download id in Realm as a DowloadingItem.
 * MaterialDownloadReceiver later finds that record by id when the download ends.
 * isFileCurrentlyDownloading reads the same records by file name and type, so the QR flow can
 * refuse a second request for a file that is still pending.
 */
package com.mellavo.eesy.material;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.DowloadingItem;
import com.mellavo.eesylib.util.DeviceUtils;
import com.mellavo.eesylib.util.IOUtils;

import io.realm.Realm;

public class DownloadUtils {

  /**
   * Name of the folder where brochures are stored
   */

  public static final String DIR_BROCHURES = "brochure";

  /**
   * Each failed precheck shows a toast and returns without queuing anything. The title and
   * description carry the file name and company, and the receiver reads them back from
   * DownloadManager once the download finishes.
   */
  public static void downloadMaterial(final Context context, String url, final String fileName,
                                      final String company) {
    if (!DeviceUtils.isOnline(context)) {
      Toast.makeText(context, context.getString(R.string.error_network_desc), Toast.LENGTH_SHORT).show();
      return;
    }

    // Check if external storage is writable
    if (!IOUtils.isExternalStorageWritable()) {
      Toast.makeText(context,
              context.getString(R.string.error_storage_not_writable), Toast.LENGTH_SHORT).show();
      return;
    }

    // Check for sufficient storage
    if (!DeviceUtils.hasSufficientStorage()) {
      Toast.makeText(context,
              context.getString(R.string.error_dl_save),
              Toast.LENGTH_LONG).show();
      return;
    }

    final Uri uri = Uri.parse(url);
    DownloadManager.Request request = new DownloadManager.Request(uri);
    request.setTitle(fileName);
    request.setDescription(company);
    // Hide the download from the list of downloads
    request.setVisibleInDownloadsUi(false);
    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
    // The file is written under the public external directory using fileName as given, so callers
    // must pass a bare name; MaterialFragment checks this before calling.
    request.setDestinationInExternalPublicDir("eesy_folder/Leaflet", fileName);

    try {
      DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
      // The returned id is the key the completion broadcast carries, and it is also the key of the
      // DowloadingItem record.
      long donwloadId = downloadManager.enqueue(request);

      // Save reference to the currently downloading file
      Realm realm = Realm.getDefaultInstance();
      // If a record with this id already exists, the newly queued download is removed instead of
      // being tracked twice.
      if (realm.where(DowloadingItem.class).equalTo("id", donwloadId).count() == 0) {
        // The file is not yet in the currently downloading list; type 0 is a leaflet
        addFileToCurrentlyDownloading(realm, donwloadId, 0,
                fileName);
      } else {
        downloadManager.remove(donwloadId);
      }

      realm.close();
    } catch (IllegalStateException e) {
      // An IllegalStateException here is only logged, and the download is then not tracked in
      // Realm.
      e.printStackTrace();
    }
  }

  /**
   * Writes one DowloadingItem in its own transaction, so it must not be called while the same
   * Realm is already in a transaction.
   */
  private static void addFileToCurrentlyDownloading(Realm realm, final long donwloadId, final int type,
                                                    final String fileName) {
    realm.executeTransaction(new Realm.Transaction() {
      @Override
      public void execute(Realm realm) {
        DowloadingItem currentlyDownloading = realm.createObject(DowloadingItem.class);
        currentlyDownloading.setId(donwloadId);
        currentlyDownloading.setFileName(fileName);
        currentlyDownloading.setType(type);
      }
    });
  }

  /**
   * Matches on file name and type, not on id, so any pending record for that name counts. For
   * example, a type 0 record for "a.pdf" makes a later request for "a.pdf" return true.
   */
  public static boolean isFileCurrentlyDownloading(Realm realm, int type, String fileName) {
    int count = (int) realm.where(DowloadingItem.class)
            .equalTo("fileName", fileName).equalTo("type", type).count();

    return count > 0;
  }
}
