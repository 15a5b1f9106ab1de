/*
 * Receives camera2 device state for a Camera2Controller and writes the device into its
 * cameraDevice field. An open leads to size selection and, through setPreviewSize, to session
 * creation; a disconnect or error closes the device and clears the field, and an error also
 * notifies the controller's listener.
 */
package com.fennezo.editor.videostar_framework.camera;

import android.hardware.camera2.CameraDevice;
import android.support.annotation.NonNull;

/**
 * Camera Callback corresponding to camera behavior
 * @see  android.hardware.camera2.CameraDevice.StateCallback
 */
class DeviceStateCallback extends CameraDevice.StateCallback {
    final Camera2Controller controller;

    DeviceStateCallback(Camera2Controller controller) {
        this.controller = controller;
    }

    @Override
    public void onOpened(@NonNull CameraDevice device) {
        controller.cameraDevice = device;
        controller.updatePreviewSize();
    }

    @Override
    public void onDisconnected(@NonNull CameraDevice device) {
        device.close();
        controller.cameraDevice = null;
    }

    @Override
    public void onError(@NonNull CameraDevice device, int error) {
        device.close();
        controller.cameraDevice = null;
        controller.listener.onError();
    }
}
