/*
 * Callbacks through which FileDownloadTask reports completion, percentage progress and failure.
 */
package com.fennezo.editor.videostar.effects;

public interface DownloadListener {
    void onVideoDownlaodComplete();

    void onProgressUpdate(int progress);

    void downloadError(String error);
}
