/*
 * Receives the true or false outcome of a finished flag check.
 */
package com.fennezo.editor.videostar.feed;

public interface FlagTaskCallback {

    void onTaskFinished(boolean status);

}
