package com.fennezo.editor.videostar.decode;

import android.media.MediaFormat;

/**
 * Receives background chunks. Timestamps are ignored, and end of stream is not reported because
 * drainBackground loops using extract()'s return value.
 */
class SecondarySink implements AudioExtractorListener {
    final AudioMixer owner;

    SecondarySink(AudioMixer self) {
        owner = self;
    }

    @Override
    public void onFlushed() {
    }

    @Override
    public void onBufferReleased(int index) {
    }

    @Override
    public void onFormatChanged(MediaFormat format) {
    }

    @Override
    public void onSampleAvailable(byte[] buffer, int offset, int len, long pts, int streamIndex) {
        // got secondary PCM data
        owner.secondaryData = buffer;
        owner.dataReady = true;
    }

    @Override
    public void onEndOfStream() {
    }
}
