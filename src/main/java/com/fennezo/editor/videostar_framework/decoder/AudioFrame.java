/*
 * Holds one chunk of audio bytes and its timestamp, which the encoder thread writes to the muxer.
 */
package com.fennezo.editor.videostar_framework.decoder;

class AudioFrame {
    byte[] data;
    long timestamp;

    AudioFrame() {
    }
}
