/*
 * Decoder callback handler that is active while ReverseEngine reads a chunk. It records each
 * frame's timestamp in the engine and asks for rendering only when the frame falls inside the
 * chunk. Rendered frames go into the engine's frame pool through renderFrame. A segment end sets
 * chunkEnd to the last timestamp seen, which ends readChunk's loop.
 */
package com.fennezo.editor.videostar.decode.reverse;

import android.media.MediaCodec;
import android.util.Log;

import com.fennezo.editor.videostar.decode.ErrorReporter;

class ReverseFrameHandler implements ErrorReporter {

    final ReverseEngine engine;

    ReverseFrameHandler(ReverseEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onVideoResolutionChanged(int width, int height, int preferredAngle) {
        engine.renderer.setSize(width, height, preferredAngle);
    }

    @Override
    public void onErrorFromDecoder(final String message) {
        Log.e(ReverseEngine.TAG, "REV_FRAME_HANDLER:onErrorFromDecoder() : " + message);
        engine.errorOccurred = true;
        engine.running = false;
        engine.callback.onError(message);
    }

    @Override
    public boolean shouldRenderFrame(MediaCodec.BufferInfo bufferInfo) {
        // Stored before the range test, so readChunk and reportProgress also see timestamps of
        // frames outside the chunk.
        engine.lastPresentationUs = bufferInfo.presentationTimeUs;

        // Example: with chunkStart 1,000,000 and chunkEnd 1,500,000, a frame at 1,500,000 is
        // skipped because it belongs to the chunk handled before.
        return (bufferInfo.presentationTimeUs < engine.chunkEnd) && (bufferInfo.presentationTimeUs >= engine.chunkStart);
    }

    @Override
    public void onSyncFrameAvailable(MediaCodec.BufferInfo bufferInfo) {
        // Captures with the timestamp recorded in shouldRenderFrame.
        engine.renderFrame(engine.lastPresentationUs);
    }

    @Override
    public void onSegmentEnd() {
        engine.chunkEnd = engine.lastPresentationUs;
    }

    @Override
    public void onReleaseDecoder() {

    }
}
