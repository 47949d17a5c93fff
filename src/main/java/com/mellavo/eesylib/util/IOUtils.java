package com.mellavo.eesylib.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.belrifen.dev.utilities.HardwareUtility;
import com.belrifen.dev.utilities.Utilities;

import java.io.File;

/**
 * File helpers: cache clean-up, the public leaflet folder and MIME types.
 */
public class IOUtils {

    /** The public folder that material downloads are saved into. */
    private static final String LEAFLET_DIR = Environment.DIRECTORY_DOWNLOADS + "/eesy_folder/Leaflet";

    public static void deleteCache(Context context) {
        deleteFile(context.getCacheDir());
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean deleteFile(File file) {
        if (file == null) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    public static File getLeafletFileFromPublicDir(String fileName) {
        return new File(Environment.getExternalStoragePublicDirectory(LEAFLET_DIR), fileName);
    }

    public static String getMimeType(Uri uri, Context context) {
        return Utilities.getMimeType(context, uri);
    }

    public static boolean isExternalStorageWritable() {
        return HardwareUtility.isStorageWritable();
    }
}
