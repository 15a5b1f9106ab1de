/*
 * Active while a chunk is collected. It keeps only frames inside the current window and captures
 * each rendered one into the owner's frame pool.
 */
package com.fennezo.editor.videostar_framework.decoder.render;

import android.media.MediaCodec;

import com.fennezo.editor.videostar_framework.decoder.ReverseCallback;

class ReverseSeekCallback implements ReverseCallback {
    final ReverseDecoder owner;

    ReverseSeekCallback(ReverseDecoder owner) {
        this.owner = owner;
    }

    @Override
    public void configure(int width, int height, int rotation) {
        // Resizes the off-screen decoder surface when the stream reports new dimensions.
        owner.decoder.updateSize(width, height, rotation);
    }

    @Override
    public void onError(String message) {
        owner.failed = true;
        owner.running = false;
        owner.listener.onError(message);
    }

    @Override
    public boolean acceptFrame(MediaCodec.BufferInfo bufferInfo) {
        owner.currentTimeUs = bufferInfo.presentationTimeUs;
        // Keeps only frames in the half-open window. For [1500000, 2000000), a frame at 2000000 is
        // refused and one at 1500000 is kept.
        return bufferInfo.presentationTimeUs < owner.chunkEndUs
                && bufferInfo.presentationTimeUs >= owner.chunkStartUs;
    }

    @Override
    public void onFrameRendered(MediaCodec.BufferInfo bufferInfo) {
        // Uses the time stored by the preceding acceptFrame as the frame's source time.
        owner.emitFrame(owner.currentTimeUs);
    }

    @Override
    public void onStreamEnd() {
        // Pulls the window end down to the last seen time, so drainUntilChunkEnd stops waiting at
        // the end of the stream.
        owner.chunkEndUs = owner.currentTimeUs;
    }

    @Override
    public void onDecoderReleased() {
    }
}
