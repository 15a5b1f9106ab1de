package com.fennezo.editor.videostar.encoder;

/**
 * Receives 16-bit PCM chunks with their time in µs, with a second track as bytes or as samples, and
 * the end of the stream.
 */
public interface PcmSink {
    void onPcmBytes(short[] pcm, long timeUs, byte[] second);

    void onPcm(short[] pcm, long timeUs, short[] second);

    void onPcmEnd();
}
