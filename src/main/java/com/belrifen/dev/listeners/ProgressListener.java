/*
 * Progress reported as dividend over divisor, then completion with success.
 */
package com.belrifen.dev.listeners;

import android.content.Context;

public interface ProgressListener {
    void onProgress(float dividend, float divisor);
    void onComplete(Context context, boolean success);
}
