package com.fennezo.editor.videostar_framework.download;

/**
 * Told by a DownloadRequest how its download goes, on the main thread.
 */
public interface TaskQueueCallback {
    /** The download failed (DownloadRequest.ERROR_*) for the item with the id. */
    void onTaskFailed(int errorCode, int taskId);

    void onTaskStarted();

    void onTaskCompleted();

    /** Percent downloaded, 0 to 100. */
    void onTaskProgress(int percent);
}
