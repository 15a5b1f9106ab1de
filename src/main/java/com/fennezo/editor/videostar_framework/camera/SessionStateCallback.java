/*
 * Finishes preview setup once camera2 reports a session configured: it stores the session in the
 * controller, makes the preview surface a target of the shared builder, switches to auto control
 * mode, and sends metering regions, the repeating request and an FPS range before announcing
 * preview start. A session that configures after the device is closed is not stored, and a failed
 * configuration is ignored.
 */
package com.fennezo.editor.videostar_framework.camera;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.support.annotation.NonNull;
import android.view.Surface;

/**
 * Class for Capture Session Callback
 * @see CameraCaptureSession.StateCallback
 */
class SessionStateCallback extends CameraCaptureSession.StateCallback {
    final Camera2Controller controller;

    SessionStateCallback(Camera2Controller controller) {
        this.controller = controller;
    }

    @Override
    public void onConfigured(@NonNull CameraCaptureSession session) {

        if (controller.cameraDevice == null) {
            return; // camera is already closed
        }

        controller.captureSession = session;
        if (controller.previewSurface == null) controller.previewSurface = new Surface(controller.surfaceTexture);
        controller.requestBuilder.addTarget(controller.previewSurface);

        controller.requestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);

        controller.updateMeteringRegions();
        controller.updatePreview();
        controller.updateFpsRange();

        controller.listener.onPreviewStarted();

    }

    @Override
    public void onConfigureFailed(@NonNull CameraCaptureSession session) {
        // Do nothing ...
    }
}
