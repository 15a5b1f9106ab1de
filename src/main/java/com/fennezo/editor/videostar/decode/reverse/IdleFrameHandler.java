package com.fennezo.editor.videostar.decode.reverse;

import android.media.MediaCodec;
import android.util.Log;

import com.fennezo.editor.videostar.decode.ErrorReporter;

/**
 * Active only around decoder.seekTo. Frames decoded then are rejected and lastPresentationUs is
 * left untouched. Decoder errors still stop the run.
 */
class IdleFrameHandler implements ErrorReporter {

    final ReverseEngine engine;

    IdleFrameHandler(ReverseEngine engine) {
        this.engine = engine;
    }

    @Override
    public void setSize(int width, int height, int preferredAngle) {

    }

    @Override
    public void reportError(final String message) {
        Log.d(ReverseEngine.TAG, "onErrorFromDecoder() : " + message);
        engine.errorOccurred = true;
        engine.running = false;
        engine.callback.onError(message);
    }

    @Override
    public boolean accept(MediaCodec.BufferInfo bufferInfo) {
        return false;
    }

    @Override
    public void onFrameReady(MediaCodec.BufferInfo bufferInfo) {
    }

    @Override
    public void onChunkEnd() {
    }

    @Override
    public void onFinish() {

    }
}
