package com.fennezo.editor.videostar_framework.types;

/**
 * Which camera the recorder uses.
 */
public enum CameraFacing {
    VZFrontCamera,
    VZBackCamera
}
