/*
 * Single boolean callback that the encoder consults with a path.
 */
package com.fennezo.editor.videostar.encoder;

public interface EncoderListener {
    boolean checkPath(String path);
}
