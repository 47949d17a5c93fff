package com.mellavo.eesylib.util;

import android.content.Context;
import android.net.Uri;

/**
 * Sorts files by their MIME type.
 */
public class FileUtils {

    public static final int TYPE_DOCUMENT = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    /** Returns 2 for a video, 1 for an image, 0 for anything else. */
    public static int getFileType(Uri uri, Context context) {
        String mimeType = IOUtils.getMimeType(uri, context);
        if (mimeType == null) {
            return TYPE_DOCUMENT;
        } else if (mimeType.startsWith("video/")) {
            return TYPE_VIDEO;
        } else if (mimeType.startsWith("image/")) {
            return TYPE_IMAGE;
        }
        return TYPE_DOCUMENT;
    }
}
