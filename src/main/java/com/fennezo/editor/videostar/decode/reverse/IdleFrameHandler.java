/*
 * Decoder callback handler that ReverseEngine makes active around its seekTo calls, so frames
 * decoded during a seek are dropped. shouldRenderFrame always returns false, and the sync-frame,
 * segment-end, resize and release callbacks do nothing.
 */
package com.fennezo.editor.videostar.decode.reverse;

import android.media.MediaCodec;
import android.util.Log;

import com.fennezo.editor.videostar.decode.ErrorReporter;

class IdleFrameHandler implements ErrorReporter {

    final ReverseEngine engine;

    IdleFrameHandler(ReverseEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onVideoResolutionChanged(int width, int height, int preferredAngle) {

    }

    @Override
    public void onErrorFromDecoder(final String message) {
        Log.d(ReverseEngine.TAG, "onErrorFromDecoder() : " + message);
        // The engine's run loop reads both flags. With errorOccurred set, it ends with onError
        // instead of onCompletion.
        engine.errorOccurred = true;
        engine.running = false;
        engine.callback.onError(message);
    }

    @Override
    public boolean shouldRenderFrame(MediaCodec.BufferInfo bufferInfo) {
        return false;
    }

    @Override
    public void onSyncFrameAvailable(MediaCodec.BufferInfo bufferInfo) {
    }

    @Override
    public void onSegmentEnd() {
    }

    @Override
    public void onReleaseDecoder() {

    }
}
