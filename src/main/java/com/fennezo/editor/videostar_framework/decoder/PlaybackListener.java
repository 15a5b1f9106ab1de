/*
 * Callbacks MoviePlayer uses to report progress in whole seconds, failures and completion.
 */
package com.fennezo.editor.videostar_framework.decoder;

public interface PlaybackListener {
    void onProgress(long progressSecs);
    void onFailure(String error, boolean autoPlay);
    void onCompleted();
}
