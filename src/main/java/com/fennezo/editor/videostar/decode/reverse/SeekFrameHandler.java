/*
 * Decoder callback handler that ReverseEngine uses while it waits for the first decoded frame. It
 * renders nothing but records each timestamp, and that recording is what ends the spin in
 * waitForFirstFrame. A decoder error marks the engine as failed and stops it.
 */
package com.fennezo.editor.videostar.decode.reverse;

import android.media.MediaCodec;
import android.util.Log;

import com.fennezo.editor.videostar.decode.ErrorReporter;

class SeekFrameHandler implements ErrorReporter {
    final ReverseEngine engine;

    SeekFrameHandler(ReverseEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onVideoResolutionChanged(int width, int height, int preferredAngle) {

    }

    @Override
    public void onErrorFromDecoder(final String message) {
        Log.d(ReverseEngine.TAG, "onErrorFromDecoder() : " + message);
        engine.errorOccurred = true;
        engine.running = false;
        engine.callback.onError(message);
    }

    @Override
    public boolean shouldRenderFrame(MediaCodec.BufferInfo bufferInfo) {
        // waitForFirstFrame starts from -1, so any timestamp of 0 or more ends its loop.
        engine.lastPresentationUs = bufferInfo.presentationTimeUs;
        return false;
    }

    @Override
    public void onSyncFrameAvailable(MediaCodec.BufferInfo bufferInfo) {
        // no frames are rendered while waiting for the first frame
    }

    @Override
    public void onSegmentEnd() {
        // The engine's first chunk iteration overwrites this, because it sets chunkEnd from
        // chunkStart.
        engine.chunkEnd = 0;
    }

    @Override
    public void onReleaseDecoder() {

    }
}
