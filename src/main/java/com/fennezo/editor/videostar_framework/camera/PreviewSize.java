package com.fennezo.editor.videostar_framework.camera;

/**
 * A camera preview size in pixels. The fields are public and mutable; Camera2Controller changes
 * its buffer size in place.
 */
public class PreviewSize {
    public int width;
    public int height;

    public PreviewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
