/*
 * Receives camera events for a VideoCaptureRenderer and mostly passes them on to the renderer's
 * callbacks, skipping the call when callbacks is null. A few events also change renderer state.
 * Preview start picks the rotation index and texture matrix from the facing and sensor
 * orientation. A preview size change marks a reset and pushes the new size. An auto-focus support
 * change locks focus and stops the focus timer. It reads and writes the renderer's fields directly
 * and reaches the renderer's handler with message 11, which PlayerHandler turns into
 * notifyPreviewMatrix.
 */
package com.fennezo.editor.videostar_framework.capture;

import com.fennezo.editor.videostar_framework.camera.CameraListener;

class PlayerEventForwarder implements CameraListener {
    final VideoCaptureRenderer renderer;

    PlayerEventForwarder(VideoCaptureRenderer parent) {
        this.renderer = parent;
    }

    @Override
    public void onInitialized() {
    }

    @Override
    public void onFacingChanged(boolean isFront) {
        if (renderer.callbacks != null)
            renderer.callbacks.onFacingChanged(isFront);
    }

    @Override
    public void onPreviewStarted() {
        if (renderer.callbacks != null)
            renderer.callbacks.onPreviewStarted();
        // mirrored must be set before the branch and the pipeline call below, since both read it.
        renderer.mirrored = renderer.camera.isFrontFacing();
        if (renderer.mirrored) {
            // Mirrored previews add 180 degrees before dividing: sensor orientation 90 gives (270
            // % 360) / 90 = 3, unmirrored 90 gives 1. Orientations from 0 to 359 keep the index
            // within 0..3.
            renderer.deviceRotation = ((renderer.camera.getSensorOrientation() + 180) % 360) / 90;
            renderer.texMatrix = renderer.transforms.frontMatrices[renderer.deviceRotation];
        } else {
            // The unmirrored index is the orientation in quarter turns: 270 gives 3 and 0 gives 0.
            renderer.deviceRotation = renderer.camera.getSensorOrientation() / 90;
            renderer.texMatrix = renderer.transforms.backMatrices[renderer.deviceRotation];
        }
        if (renderer.filterPipeline != null) {
            renderer.filterPipeline.setMirrored(renderer.mirrored);
            renderer.filterPipeline.setRotation(0);
        }
        // PlayerHandler handles message 11 as notifyPreviewMatrix, so the new texMatrix is
        // published on the handler's thread, and only when a preview listener exists.
        if (renderer.previewListener != null)
            renderer.handler.sendMessage(renderer.handler.obtainMessage(11));
    }

    @Override
    public void onFlashAvailabilityChanged(boolean available) {
        if (renderer.callbacks != null)
            renderer.callbacks.onFlashAvailabilityChanged(available);
    }

    @Override
    public void onReleased() {
    }

    @Override
    public void onExposureSupportChanged(boolean supported) {
        if (renderer.callbacks != null)
            renderer.callbacks.onExposureSupportChanged(supported);
    }

    @Override
    public void onPreviewSizeChanged() {
        renderer.resetPending = true;
        renderer.setPreviewSize(renderer.camera.getPreviewWidth(), renderer.camera.getPreviewHeight());

        if (renderer.callbacks != null)
            renderer.callbacks.onPreviewSizeChanged();
    }

    @Override
    public void onAutoFocusSupportChanged(boolean supported) {
        // Locking focus makes a pending TimeoutTask do nothing, because that task acts only while
        // focusLocked is false; the timer is then cancelled and dropped.
        renderer.focusLocked = true;
        if (renderer.autoFocusTimer != null) {
            renderer.autoFocusTimer.cancel();
            renderer.autoFocusTimer.purge();
            renderer.autoFocusTimer = null;
        }

        if (renderer.callbacks != null)
            renderer.callbacks.onAutoFocusSupportChanged(supported);
    }

    @Override
    public void onSizesUpdated() {
        if (renderer.callbacks != null)
            renderer.callbacks.onSizesUpdated();
    }

    @Override
    public void onZoomSupportChanged(boolean supported) {
        if (renderer.callbacks != null)
            renderer.callbacks.onZoomSupportChanged(supported);
    }

    @Override
    public void onStateReset() {
    }

    @Override
    public void onError() {
        if (renderer.callbacks != null)
            renderer.callbacks.onError();
    }

    @Override
    public void onFirstFrame() {
        // The invalidate is posted before callbacks are notified, and it runs whether or not
        // callbacks is set.
        renderer.postPreviewInvalidate();
        if (renderer.callbacks != null)
            renderer.callbacks.onFirstFrame();
        else
            new NullPointerException().printStackTrace();
    }

    @Override
    public void onResumed() {
        if (renderer.callbacks != null)
            renderer.callbacks.onResumed();
    }
}
