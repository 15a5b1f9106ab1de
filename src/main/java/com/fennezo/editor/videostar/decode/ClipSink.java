/*
 * Receives clip decoder chunks for AudioMixer: each chunk becomes clipData and sets dataReady so
 * drainClip stops waiting. At end of stream it stops and drops the mixer's clip decoder and
 * releases the renderer.
 */
package com.fennezo.editor.videostar.decode;

import android.media.MediaFormat;

class ClipSink implements AudioExtractorListener {
    final AudioMixer owner;

    ClipSink(AudioMixer self) {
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
        // got clip PCM data
        owner.clipData = buffer;
        owner.dataReady = true;
    }

    @Override
    public void onEndOfStream() {
        owner.clipDecoder.stop();
        owner.clipDecoder = null;
        owner.renderer.release();
    }
}
