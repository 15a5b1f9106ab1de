package com.fennezo.editor.videostar_framework.decoder;

import android.opengl.EGLContext;

import java.io.File;
import java.util.HashMap;

/**
 * What MovieEncoder needs to start encoding: the output file and size, the bitrate, the EGL
 * context to share, the renderer's output mode and the filter parameters.
 */
class EncodeConfig {
    final File outputFile;
    final int width;
    final int height;
    final int bitrate;
    final EGLContext eglContext;
    final int outputMode;
    final HashMap<String, Object> filterParams;

    EncodeConfig(File outputFile, int width, int height, int bitrate, EGLContext eglContext,
                 int outputMode, HashMap<String, Object> filterParams) {
        this.outputFile = outputFile;
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.eglContext = eglContext;
        this.outputMode = outputMode;
        this.filterParams = filterParams;
    }
}
