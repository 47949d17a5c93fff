package com.mellavo.eesylib.photo;

import java.io.File;

/** Told when a CameraSaveTask has written the photo, or failed to. */
public interface PhotoReadyCallback {
    void onSaveCompleted(File bitmapFile);

    void onSaveFailed();
}
