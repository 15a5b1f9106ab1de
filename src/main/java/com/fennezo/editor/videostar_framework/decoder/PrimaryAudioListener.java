/*
 * Receives the movie-audio SeekController's events for AudioDecodeThread: buffers go to its
 * primary fields, a position report counts as a ready signal, and the end of the stream stops
 * playback.
 */
package com.fennezo.editor.videostar_framework.decoder;

import android.media.MediaFormat;

class PrimaryAudioListener implements DecoderListener2 {
    final AudioDecodeThread owner;

    PrimaryAudioListener(AudioDecodeThread parent) {
        this.owner = parent;
    }

    @Override
    public void onStart() { }

    @Override
    public void onPosition(int seekPercentage) {
        this.owner.controller.onStreamReady();
    }

    @Override
    public void onFormatChanged(MediaFormat format) { }

    @Override
    public void onBuffer(byte[] outBuffer, int offset, int sizeInByte, long bufferTimeUs, int bufferFlags) {
        // The timestamp set here drives mixing, pacing and filter lookup in the run loop.
        this.owner.frameReady = true;
        this.owner.primaryBuffer = outBuffer;
        this.owner.bufferTimeUs = bufferTimeUs;
    }

    @Override
    public void onEnd() {
        // Stops both threads, which ends the run loop.
        this.owner.controller.abortPlayback();
    }
}
