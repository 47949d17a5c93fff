/*
 * Reports a finished file save with the saved file and success flag.
 */
package com.belrifen.dev.listeners;

import android.content.Context;
import java.io.File;

public interface FileSaveTaskListener {
    void onFileSaveCompleted(Context context, long controlId, int controlPosition, File savedFile, boolean success);
}
