/*
 * Callback contract through which audio decoders report start, playback progress, format changes,
 * decoded PCM chunks with timing, and end of stream.
 */
package com.fennezo.editor.videostar_framework.decoder;

import android.media.MediaFormat;

/**
 * Callback interface for audio decoder events.
 */
public interface DecoderListener2 {
    void onStart();
    void onPosition(int progress);
    void onFormatChanged(MediaFormat format);
    void onBuffer(byte[] pcmData, int sampleRateHz, int pcmEncoding, long timeUs, int channelCount);
    void onEnd();
}
