/*
 * Reports the soft keyboard shown or hidden, with root and page heights.
 */
package com.belrifen.dev.listeners;

public interface SoftKeyboardListener {
    void onSoftKeyboardShown(boolean shown, int rootViewHeight, int pageViewHeight);
}
