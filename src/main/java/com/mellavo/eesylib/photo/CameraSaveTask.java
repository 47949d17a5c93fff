/*
 * Runs off the main thread with the JPEG bytes as its only parameter and passes the saved File, or
 * null, to onPostExecute, which calls the callback on the main thread. Every failure ends as null
 * and so reaches onSaveFailed: a photo that won't decode, a folder that can't be made, a compress
 * that returns false, or a thrown exception. The rotation angle and the camera side come from the
 * constructor, and the overlay is optional.
 */
package com.mellavo.eesylib.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Environment;

import com.mellavo.eesylib.util.PrintException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Turns the camera's JPEG upright (mirrored for the front camera, as the preview showed it), draws
 * the frame overlay over it, centred and fitted inside, and writes it as a JPEG into the public
 * Pictures folder.
 */
public class CameraSaveTask extends AsyncTask<byte[], Void, File> {

    private static final String PHOTO_DIR = "eesy_folder";

    /**
     * Clockwise degrees the photo is turned by before any mirroring.
     */
    private final int orientation;
    private final boolean isCameraRear;
    /**
     * Encoded image bytes for the frame; null skips the overlay step.
     */
    private final byte[] overlayData;
    private final PhotoReadyCallback callback;

    public CameraSaveTask(int orientation, boolean isCameraRear, byte[] overlayData, PhotoReadyCallback callback) {
        this.orientation = orientation;
        this.isCameraRear = isCameraRear;
        this.overlayData = overlayData;
        this.callback = callback;
    }

    @Override
    protected File doInBackground(byte[]... params) {
        try {
            Bitmap photo = BitmapFactory.decodeByteArray(params[0], 0, params[0].length);
            if (photo == null) {
                return null;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            if (!isCameraRear) {
                // The flip is applied after the rotation, so it mirrors the picture once it is
                // already upright.
                matrix.postScale(-1, 1);
            }
            // The copy gives a mutable ARGB_8888 bitmap, which a Canvas needs in order to draw on
            // it.
            Bitmap result = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true)
                    .copy(Bitmap.Config.ARGB_8888, true);

            // Overlay bytes that fail to decode give null and are skipped just like a missing
            // overlay.
            Bitmap overlay = overlayData != null
                    ? BitmapFactory.decodeByteArray(overlayData, 0, overlayData.length) : null;
            if (overlay != null) {
                // The smaller ratio makes the overlay fit in both directions. For example, a
                // 1000x1500 photo and a 500x500 overlay give min(2, 3) = 2, so the overlay is
                // drawn at 1000x1000 with left 0 and top 250.
                float scale = Math.min((float) result.getWidth() / overlay.getWidth(),
                        (float) result.getHeight() / overlay.getHeight());
                int width = Math.round(overlay.getWidth() * scale);
                int height = Math.round(overlay.getHeight() * scale);
                int left = (result.getWidth() - width) / 2;
                int top = (result.getHeight() - height) / 2;
                new Canvas(result).drawBitmap(overlay, null, new Rect(left, top, left + width, top + height), null);
            }

            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), PHOTO_DIR);
            // An existing folder is used as it is; otherwise it has to be created, or the save
            // fails.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return null;
            }
            // The name comes from the current time in milliseconds, so saves made in different
            // milliseconds get different files.
            File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // JPEG at quality 90 of 100; a false return ends as a failed save.
                if (!result.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    return null;
                }
            }
            return file;
        } catch (IOException | RuntimeException e) {
            PrintException.print(CameraSaveTask.class.getSimpleName(), e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        // Runs on the main thread; null from any failing step leads to onSaveFailed.
        if (file != null) {
            callback.onSaveCompleted(file);
        } else {
            callback.onSaveFailed();
        }
    }
}
