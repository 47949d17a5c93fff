/*
 * Reports a finished file download with its file and success flag.
 */
package com.belrifen.dev.listeners;

import android.content.Context;
import java.io.File;

public interface FileDownloadTaskListener {
    void onFileDownloadCompleted(Context context, long controlId, int type, File file, boolean success);
}
