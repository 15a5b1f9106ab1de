/*
 * Told by TaskQueue when the task with an id starts, progresses, completes or fails.
 */
package com.fennezo.editor.videostar.gallery;

public interface TaskQueueListener {
    void onCompleted(int id);
    void onFailed(int errorCode, int id);
    void onStarted(int id);
    void onUpdated(int id);
}
