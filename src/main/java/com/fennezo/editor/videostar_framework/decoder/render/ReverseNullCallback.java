/*
 * While the decoder seeks, decoder events are absorbed without touching the reverse state. The
 * only exception is an error, which stops the run and is reported to the listener.
 */
package com.fennezo.editor.videostar_framework.decoder.render;

import android.media.MediaCodec;

import com.fennezo.editor.videostar_framework.decoder.ReverseCallback;

class ReverseNullCallback implements ReverseCallback {
    final ReverseDecoder owner;

    ReverseNullCallback(ReverseDecoder owner) {
        this.owner = owner;
    }

    @Override
    public void configure(int width, int height, int rotation) {
    }

    @Override
    public void onError(String message) {
        owner.failed = true;
        owner.running = false;
        owner.listener.onError(message);
    }

    @Override
    public boolean acceptFrame(MediaCodec.BufferInfo bufferInfo) {
        // Returns true without recording a time, so frames decoded during a seek leave
        // currentTimeUs unchanged.
        return true;
    }

    @Override
    public void onFrameRendered(MediaCodec.BufferInfo bufferInfo) {
    }

    @Override
    public void onStreamEnd() {
    }

    @Override
    public void onDecoderReleased() {
    }
}
