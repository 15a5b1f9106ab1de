/*
 * Receives a MoviePlayer's end of work for PlaybackController. Completion and failure both re-fit
 * the display, then report onStopped if stop() was requested and onCompleted otherwise. Progress
 * is ignored.
 */
package com.fennezo.editor.videostar_framework.playback;

import com.fennezo.editor.videostar_framework.decoder.PlaybackListener;

class EngineListener implements PlaybackListener {
    final PlaybackController controller;

    EngineListener(PlaybackController owner) {
        controller = owner;
    }

    /**
     * After a stop the end is reported as onStopped; otherwise it is reported as onCompleted.
     */
    @Override
    public void onCompleted() {
        controller.display.applyAspectFit();
        // With no listener set, only the display is re-fitted.
        if (controller.listener != null) {
            if (controller.stopRequested)
                controller.listener.onStopped();
            else
                controller.listener.onCompleted();
        }
    }

    @Override
    public void onFailure(String reason, boolean isIllegalDevice) {
        // A failure is reported exactly like completion, and neither reason nor isIllegalDevice is
        // passed on.
        controller.display.applyAspectFit();
        if (controller.listener != null) {
            if (controller.stopRequested)
                controller.listener.onStopped();
            else
                controller.listener.onCompleted();
        }
    }

    @Override
    public void onProgress(long progress) {

    }
}
