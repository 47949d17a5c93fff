/*
 * Reports a finished upload with its URL and result string.
 */
package com.belrifen.dev.listeners;

import android.content.Context;

public interface FileUploadTaskListener {
    void onFileUploadCompleted(Context context, long controlId, String url, String result);
}
