/*
 * Declares two no-argument callbacks, onReady and onRelease, for implementers to receive.
 */
package com.fennezo.editor.videostar_framework.capture;

public interface PlaybackListener {
    void onReady();
    void onRelease();
}
