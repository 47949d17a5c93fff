/*
 * Delivers downloaded image bytes with their URL, passing back the ImageView, ProgressBar, button
 * views, control id, position and a flag.
 */
package com.belrifen.dev.listeners;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

public interface ImageByteArrayDownloadTaskListener {
    void onImageByteArrayDownloadCompleted(Context context, ImageView imageView, ProgressBar progressBar, View[] buttonViews, long controlId, int controlPosition, boolean flag, String url, byte[] data);
}
