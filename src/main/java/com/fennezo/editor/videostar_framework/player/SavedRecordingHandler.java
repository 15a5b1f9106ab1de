/*
 * Encoder listener handed to engine.start; each checkPath call ends an armed recording by clearing
 * the recording flag and posting NotifyRecordingStoppedTask to the surface view, and returns true
 * for any path.
 */
package com.fennezo.editor.videostar_framework.player;

import com.fennezo.editor.videostar.encoder.EncoderListener;

class SavedRecordingHandler implements EncoderListener {
    final CameraPreviewFragment fragment;

    SavedRecordingHandler(CameraPreviewFragment owner) {
        fragment = owner;
    }

    @Override
    public boolean checkPath(String filePath) {
        // Only the first call after setOutputFile posts the notification, because the flag is
        // cleared before posting.
        if (fragment.recording) {
            fragment.recording = false;
            fragment.surfaceView.post(new NotifyRecordingStoppedTask(this));
        }
        return true;
    }
}
