/*
 * Active from start until the first chunk begins. It tracks the latest decoded time so that
 * waitForFirstFrame can stop spinning, and it turns decoder errors into a failed, stopped run.
 */
package com.fennezo.editor.videostar_framework.decoder.render;

import android.media.MediaCodec;

import com.fennezo.editor.videostar_framework.decoder.ReverseCallback;

class ReversePassCallback implements ReverseCallback {
    final ReverseDecoder owner;

    ReversePassCallback(ReverseDecoder owner) {
        this.owner = owner;
    }

    @Override
    public void configure(int width, int height, int rotation) {
    }

    @Override
    public void onError(String message) {
        // Marks the run failed and stopped before telling the listener.
        owner.failed = true;
        owner.running = false;
        owner.listener.onError(message);
    }

    @Override
    public boolean acceptFrame(MediaCodec.BufferInfo bufferInfo) {
        // A time of 0 or more ends the spin in waitForFirstFrame. Every frame is accepted.
        owner.currentTimeUs = bufferInfo.presentationTimeUs;
        return true;
    }

    @Override
    public void onFrameRendered(MediaCodec.BufferInfo bufferInfo) {
    }

    @Override
    public void onStreamEnd() {
        // Sets the chunk end to 0 whenever the stream ends in this phase.
        owner.chunkEndUs = 0;
    }

    @Override
    public void onDecoderReleased() {
    }
}
