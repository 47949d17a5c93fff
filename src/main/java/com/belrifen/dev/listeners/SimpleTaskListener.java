/*
 * Reports a finished task's success together with its request code.
 */
package com.belrifen.dev.listeners;

import android.content.Context;

public interface SimpleTaskListener {
    void onTaskDone(Context context, boolean success, int requestCode);
}
