/*
 * Receives timeline chunks for AudioMixer: each chunk becomes primaryData, its timestamp becomes
 * positionUs, and dataReady wakes drainTimeline. End of stream and buffer releases are passed on
 * to the mixer's own listener.
 */
package com.fennezo.editor.videostar.decode;

import android.media.MediaFormat;

class PrimarySink implements AudioExtractorListener {
    final AudioMixer owner;

    PrimarySink(AudioMixer self) {
        owner = self;
    }

    @Override
    public void onSampleAvailable(byte[] buffer, int offset, int len, long pts, int idx) {
        // got primary PCM data
        owner.primaryData = buffer;
        owner.positionUs = pts;
        owner.dataReady = true;
    }

    @Override
    public void onFlushed() {
    }

    @Override
    public void onFormatChanged(MediaFormat format) {
    }

    @Override
    public void onEndOfStream() {
        owner.callback.onEndOfStream();
        owner.dataReady = true; // release the waiting process loop
    }

    @Override
    public void onBufferReleased(int idx) {
        owner.callback.onBufferReleased(idx);
    }
}
