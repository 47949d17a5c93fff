/*
 * Callback receiving the resulting path after an asset folder copy.
 */
package com.belrifen.dev.listeners;

public interface CopyAssetFolderTaskListener {
    void onAssetCopied(String resultingPath);
}
