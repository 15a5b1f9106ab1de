package com.fennezo.editor.videostar_framework.api;

/**
 * Told the play position of a MoviePlayer while it plays.
 */
public interface ProgressListener {
    void onProgress(long position);
}
