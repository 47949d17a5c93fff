/*
 * Delivers a loaded blob with its type, cursor position and views.
 */
package com.belrifen.dev.listeners;

import android.content.Context;
import android.view.View;

public interface LoadLargeBlobTaskListener {
    void onLargeBlobLoaded(Context context, byte[] blob, int type, int cursorPosition, View[] views);
}
