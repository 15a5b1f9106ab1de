package com.fennezo.editor.videostar_framework.media;

/**
 * Told by a MediaController how an export goes.
 */
public interface PlayerListener {
    void onStart();

    /** The export was stopped before its end. */
    void onStopped();

    void onCompleted();
}
