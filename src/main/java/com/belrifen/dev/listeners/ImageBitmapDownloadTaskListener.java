/*
 * Delivers a downloaded bitmap with its URL, control id and type, plus the ImageView and
 * ProgressBar passed along.
 */
package com.belrifen.dev.listeners;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ProgressBar;

public interface ImageBitmapDownloadTaskListener {
    void onImageBitmapDownloadCompleted(Context context, ImageView imageView, ProgressBar progressBar, long controlId, int type, String url, Bitmap bitmap);
}
