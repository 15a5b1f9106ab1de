/*
 * Each handler first calls postedToMain, which re-posts the same call to the main looper when
 * invoked from any other thread, so handler bodies run only on the main thread and read
 * recorder.callback at that moment. RecorderFragment.onCreateView installs an instance through
 * setCameraListener. Several events reach callback methods with other names, such as onResumed
 * going to didStartRecording and onStateReset to onFirstFrameAfterFlip. Besides forwarding,
 * onPreviewSizeChanged turns the camera's current height into a RecordingPreset, stores it in the
 * recorder's settings and reports it.
 */
package com.fennezo.editor.videostar_framework.player;

import android.os.Handler;
import android.os.Looper;

import com.fennezo.editor.videostar_framework.camera.CameraListener;
import com.fennezo.editor.videostar_framework.types.RecordingPreset;

/**
 * Forwards camera events to the RecordingCallback, on the main thread: the camera and its timers
 * report from their own threads, and the callback touches the screen's views. Every event is
 * dropped while no callback is set, and exposure, zoom and size-list events are ignored.
 */
class CameraEventForwarder implements CameraListener {
    final RecorderFragment recorder;
    /**
     * Bound to the main looper when the forwarder is constructed, so posts land on the UI thread
     * whichever thread the event came from.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    CameraEventForwarder(RecorderFragment owner) {
        recorder = owner;
    }

    /**
     * Off the main thread, posts the event to it, to be forwarded there, and returns true.
     */
    private boolean postedToMain(Runnable event) {
        // Comparing loopers decides the thread: on the main thread the caller gets false and runs
        // its body right away.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return false;
        }
        // The posted runnable calls the same handler again, where this check now returns false, so
        // each event is forwarded once and never re-posted in a loop.
        mainHandler.post(event);
        return true;
    }

    /**
     * The renderer thread ended and the camera is released.
     */
    @Override
    public void onReleased() {
        if (postedToMain(this::onReleased)) {
            return;
        }
        // The null check happens on the main thread, so a callback set or cleared between the post
        // and its execution decides whether this event is delivered.
        if (recorder.callback != null) {

            recorder.callback.onCameraReleased();
        }
    }

    @Override
    public void onPreviewStarted() {
        if (postedToMain(this::onPreviewStarted)) {
            return;
        }
        if (recorder.callback != null) {
            recorder.callback.onCameraOpened();
        }
    }

    @Override
    public void onFacingChanged(boolean front) {
        // The lambda keeps the facing flag for the re-posted call, although the callback itself
        // receives no argument.
        if (postedToMain(() -> onFacingChanged(front))) {
            return;
        }
        if (recorder.callback != null) {
            recorder.callback.onCameraFlipped();
        }
    }

    @Override
    public void onAutoFocusSupportChanged(boolean assigned) {
        if (postedToMain(() -> onAutoFocusSupportChanged(assigned))) {
            return;
        }
        if (recorder.callback != null) {
            // The support flag is passed through as the focus result.
            recorder.callback.onFocusFinished(assigned);
        }
    }

    @Override
    public void onFlashAvailabilityChanged(boolean available) {
        if (postedToMain(() -> onFlashAvailabilityChanged(available))) {
            return;
        }
        if (recorder.callback != null) {
            recorder.callback.onCameraFlashToggled();
        }
    }

    @Override
    public void onExposureSupportChanged(boolean available) {

    }

    @Override
    public void onZoomSupportChanged(boolean supported) {

    }

    /**
     * Raised when the renderer is set up, and again for each callback set afterwards.
     */
    @Override
    public void onInitialized() {
        if (postedToMain(this::onInitialized)) {
            return;
        }
        if (recorder.callback != null) {

            recorder.callback.onCameraInitialized();
        }
    }

    @Override
    public void onSizesUpdated() {

    }

    @Override
    public void onPreviewSizeChanged() {
        if (postedToMain(this::onPreviewSizeChanged)) {
            return;
        }
        if (recorder.callback != null) {
            // Heights other than 480, 720 and 1080 keep this 720p default; getVideoHeight returns
            // 0 without an engine, which also lands here.
            RecordingPreset preset = RecordingPreset.VZRecordingPreset1280X720;
            int key = recorder.getVideoHeight();
            // Only the height picks the preset: a camera at 1920x1080 gives 1080 and so
            // VZRecordingPreset1920X1080, and any width with height 480 gives the 640x480 preset.
            switch (key) {
                case 480:
                    preset = RecordingPreset.VZRecordingPreset640X480;
                    break;
                case 720:
                    preset = RecordingPreset.VZRecordingPreset1280X720;
                    break;
                case 1080:
                    preset = RecordingPreset.VZRecordingPreset1920X1080;
                    break;
                default:
                    break;
            }
            // Writing the preset back keeps getRecordingPreset and later configureSize calls in
            // step with the size the camera reported.
            recorder.settings.put("RECORDING_PRESET", preset);
            recorder.callback.didSwitchCameraToMode(preset);
        }
    }

    @Override
    public void onStateReset() {
        if (postedToMain(this::onStateReset)) {
            return;
        }
        if (recorder.callback != null) {
            // A state reset from the camera is reported as the first frame after a flip.
            recorder.callback.onFirstFrameAfterFlip();
        }
    }

    @Override
    public void onError() {
        if (postedToMain(this::onError)) {
            return;
        }
        if (recorder.callback != null) {
            recorder.callback.onCameraError();
        }
    }

    @Override
    public void onFirstFrame() {
        if (postedToMain(this::onFirstFrame)) {
            return;
        }
        if (recorder.callback != null) {
            recorder.callback.onFirstFrameRendered();
        }
    }

    @Override
    public void onResumed() {
        if (postedToMain(this::onResumed)) {
            return;
        }
        if (recorder.callback != null) {
            // A resume from the camera is reported as a recording start.
            recorder.callback.didStartRecording();
        }
    }
}
