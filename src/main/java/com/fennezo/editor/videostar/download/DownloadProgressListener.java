/*
 * Events one download job reports: start, percent done, completion, and failure as a move to -1.
 */
package com.fennezo.editor.videostar.download;

public interface DownloadProgressListener {
    void onStarted(int itemIndex);
    void onProgressChanged(int percent, int itemIndex);
    void onFinished(int itemIndex);
    void onMoved(int newIndex, int itemIndex);
}
