package com.fennezo.editor.videostar_framework.gl;

/**
 * A GL or EGL step that failed. Unchecked, since callers catch it around calls that declare
 * nothing.
 */
public class GlException extends RuntimeException {

    public GlException(String message) {
        super(message);
    }
}
