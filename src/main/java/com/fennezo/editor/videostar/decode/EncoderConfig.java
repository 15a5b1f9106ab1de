package com.fennezo.editor.videostar.decode;

import android.opengl.EGLContext;

import java.io.File;
import java.util.HashMap;

/**
 * Settings for one export: output file, frame size, bit rate, the EGL context to share with, the
 * frame rate and the flavour settings for the effects.
 */
class EncoderConfig {
    final File outputFile;
    final int width;
    final int height;
    final int bitRate;
    final EGLContext sharedContext;
    final int mediaFps;
    final HashMap<String, Object> filters;

    EncoderConfig(File outputFile, int width, int height, int bitRate, EGLContext sharedContext, int mediaFps,
                  HashMap<String, Object> filters) {
        this.outputFile = outputFile;
        this.width = width;
        this.height = height;
        this.bitRate = bitRate;
        this.sharedContext = sharedContext;
        this.mediaFps = mediaFps;
        this.filters = filters;
    }
}
