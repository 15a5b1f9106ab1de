/*
 * Callbacks through which the camera controller reports events such as preview start, size
 * changes, release, errors and flash, exposure, focus or zoom support.
 */
package com.fennezo.editor.videostar_framework.camera;

public interface CameraListener {

    void onInitialized();

    /**
     * Camera2Controller passes true when switchCamera found a camera of other facing, false when
     * it reopened the same one.
     */
    void onFacingChanged(boolean animated);

    void onPreviewStarted();

    void onFlashAvailabilityChanged(boolean flashSupported);

    void onReleased();

    void onExposureSupportChanged(boolean supported);

    void onPreviewSizeChanged();

    void onAutoFocusSupportChanged(boolean autoFocusSupported);

    void onSizesUpdated();

    void onZoomSupportChanged(boolean zoomSupported);

    void onStateReset();

    void onError();

    void onFirstFrame();

    void onResumed();

}
