/*
 * Static checks made before a feature runs. Network, intent and camera checks go to an outside
 * utility library, while storage space and permissions are checked here. requestPermissions asks
 * through the activity, so the answer arrives at that activity's onRequestPermissionsResult with
 * the same request code, where BaseActivity hands it on to its fragments.
 */
package com.mellavo.eesylib.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.belrifen.dev.utilities.HardwareUtility;
import com.belrifen.dev.utilities.Utilities;

/**
 * Device checks: network, camera, storage and runtime permissions.
 */
public class DeviceUtils {

    /**
     * Read and write storage, asked for in one request.
     */
    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Camera plus storage, for taking and saving a photo in one request.
     */
    public static final String[] CAMERA_STORAGE_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /** Free space below this on external storage is not enough for a download. */
    private static final long MIN_FREE_BYTES = 10L * 1024 * 1024;

    public static boolean isOnline(Context context) {
        return HardwareUtility.isInternetAvailable(context);
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        return Utilities.isIntentAvailable(context, intent);
    }

    public static boolean hasCamera(Context context) {
        return HardwareUtility.isCameraAvailable(context);
    }

    /**
     * Looks at the space this app can use on the primary external storage; less than 10 MiB
     * returns false.
     */
    public static boolean hasSufficientStorage() {
        return Environment.getExternalStorageDirectory().getUsableSpace() >= MIN_FREE_BYTES;
    }

    /**
     * True only when every permission is granted; an empty array returns true.
     */
    public static boolean arePermissionsGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the permissions; when the user has already refused one, the rationale is shown on a
     * Snackbar over the anchor first and the request follows from its action.
     */
    public static void requestPermissions(final Activity activity, final String[] permissions, final int requestCode,
                                          String rationale, View anchor) {
        boolean showRationale = false;
        for (String permission : permissions) {
            // Shows a rationale if any single permission calls for one.
            showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        // Without an anchor the Snackbar can't be shown, so the request goes out straight away
        // even when a rationale is due.
        if (showRationale && anchor != null) {
            Snackbar.make(anchor, rationale, Snackbar.LENGTH_INDEFINITE)
                    .setAction(android.R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The request waits until the user taps OK; if the Snackbar is
                            // dismissed without that tap, nothing is asked.
                            ActivityCompat.requestPermissions(activity, permissions, requestCode);
                        }
                    }).show();
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }
}
