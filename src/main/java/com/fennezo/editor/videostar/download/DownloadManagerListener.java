/*
 * Events a download manager passes to its owner about queued items.
 */
package com.fennezo.editor.videostar.download;

public interface DownloadManagerListener {
    void onStarted(int itemId);
    void onMoved(int newIndex, int itemIndex);
    void onFinished(int itemId);
    void onRemoved(int itemId);
}
