/*
 * Receives the true or false outcome of a background task once it has finished.
 */
package com.fennezo.editor.videostar.feed;

public interface BooleanTaskCallback {
    void onTaskFinished(boolean status);
}
