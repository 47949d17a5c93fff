/*
 * Starts a system download of a scanned material into the public Download folder and tracks it in
 * the default Realm until the completion broadcast arrives. downloadMaterial runs a chain of
 * checks (network, writable storage, free space, file name staying inside the leaflet folder) and
 * shows a toast for the first one that fails. When all pass, it enqueues the request and stores a
 * DowloadingItem keyed by the download id with type 0. isFileCurrentlyDownloading reads those same
 * records, so callers can refuse a second download of a name while one is still tracked.
 */
package com.mellavo.acb.material;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.mellavo.acb.R;
import com.mellavo.acb.data.model.DowloadingItem;
import com.mellavo.eesylib.util.DeviceUtils;
import com.mellavo.eesylib.util.IOUtils;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;

public class DownloadUtils {

    /**
     * Sub-folder name that MaterialFragment places under the app's external files directory and
     * deletes when no leaflet records remain.
     */
    public static final String DIR_BROCHURES = "brochure";

    /**
     * Checks run in a fixed order and only the first failure is reported, so an offline device
     * gets the network message even if storage is also full. The title and description carry the
     * file name and company; MaterialDownloadReceiver reads them back from the download's columns
     * to build the Leaflet record.
     */
    public static void downloadMaterial(final Context context, final String url, final String fileName, final String company) {
        if (!DeviceUtils.isOnline(context)) {
            Toast.makeText(context, context.getString(R.string.error_network_desc), Toast.LENGTH_SHORT).show();
        } else if (!IOUtils.isExternalStorageWritable()) {
            Toast.makeText(context, context.getString(R.string.error_storage_not_writable), Toast.LENGTH_SHORT).show();
        } else if (!DeviceUtils.hasSufficientStorage()) {
            Toast.makeText(context, context.getString(R.string.error_dl_save), Toast.LENGTH_LONG).show();
        } else if (!isInsideLeafletDir(fileName)) {
            Toast.makeText(context, context.getString(R.string.error_qr_code), Toast.LENGTH_LONG).show();
        } else {

            Uri uri = Uri.parse(url);

            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setTitle(fileName);
            request.setDescription(company);
            request.setVisibleInDownloadsUi(false);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            // Must stay the same folder that isInsideLeafletDir checks, or that check no longer
            // guards the real destination. The download service takes only a standard folder
            // (Download here) as the public directory; the leaflet folder lies below it.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "eesy_folder/Leaflet/" + fileName);
            DownloadManager downloadManager;
            try {
                downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                // The returned id is what MaterialDownloadReceiver later matches against the
                // completion broadcast.
                long id = downloadManager.enqueue(request);

                Realm realm = Realm.getDefaultInstance();

                // A fresh id normally has no record; if one already exists, the new download is
                // removed instead of being tracked a second time.
                long count = realm.where(DowloadingItem.class).equalTo("id", id).count();
                if (count == 0) {
                    // Type 0 marks downloads started here; the receiver registers a Leaflet only
                    // for type 0 records.
                    addFileToCurrentlyDownloading(realm, id, 0, fileName);
                } else {
                    downloadManager.remove(id); // if file is currently in downloading
                }

                realm.close();

            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both paths are resolved canonically before comparing, so ".." and links are settled first.
     * "a.pdf" becomes ".../Leaflet/a.pdf" and passes, while "../x.pdf" becomes
     * ".../eesy_folder/x.pdf" and fails. The added separator rejects a sibling such as
     * "Leaflet2/a.pdf" and an empty name that resolves to the base itself. A null name or an
     * IOException also gives false.
     */
    private static boolean isInsideLeafletDir(String fileName) {
        if (fileName == null) {
            return false;
        }
        try {
            File base = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/eesy_folder/Leaflet").getCanonicalFile();
            File target = new File(base, fileName).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Opens its own transaction, so the caller must not already be inside a transaction on this
     * Realm.
     */
    private static void addFileToCurrentlyDownloading(Realm realm, final long donwloadId, final int type, final String fileName) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                DowloadingItem item = realm.createObject(DowloadingItem.class);
                item.setId(donwloadId);
                item.setFileName(fileName);
                item.setType(type);
            }
        });
    }

    public static boolean isFileCurrentlyDownloading(Realm realm, final int type, final String fileName) {

        // A match needs both the name and the type. The result is true from enqueue until the
        // receiver deletes the record.
        int count = (int) realm.where(DowloadingItem.class)
                .equalTo("fileName", fileName)
                .equalTo("type", type)
                .count();

        return count > 0;
    }
}
