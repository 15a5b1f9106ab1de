package com.fennezo.editor.videostar_framework.recording;

import com.fennezo.editor.videostar_framework.types.RecordingPreset;

/**
 * Told by the recorder about its camera and recording. Every event does nothing unless it is
 * overridden.
 */
public interface RecordingCallback {
    default void onCameraInitialized() {
    }

    default void onCameraOpened() {
    }

    default void onCameraFlipped() {
    }

    default void onFocusFinished(boolean success) {
    }

    default void onCameraFlashToggled() {
    }

    default void onCameraClosed() {
    }

    default void onCameraReleased() {
    }

    default void onCameraError() {
    }

    default void didSwitchCameraToMode(RecordingPreset preset) {
    }

    default void onFirstFrameRendered() {
    }

    default void onFirstFrameAfterFlip() {
    }

    default void didStartRecording() {
    }

    default void didStopRecording() {
    }
}
