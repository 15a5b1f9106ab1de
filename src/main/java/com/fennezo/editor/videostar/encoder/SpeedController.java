/*
 * Each ErrorReporter callback from the app decoder forwards one-to-one to an inherited
 * CodecOutputHandler method, so this class adds no state or logic of its own. Decoder events reach
 * the framework handler unchanged, and the handler passes them on to the CodecCallback given to
 * the constructor.
 */
package com.fennezo.editor.videostar.encoder;

import android.media.MediaCodec;

import com.fennezo.editor.videostar.decode.ErrorReporter;
import com.fennezo.editor.videostar_framework.render.CodecCallback;
import com.fennezo.editor.videostar_framework.render.CodecOutputHandler;

/**
 * The export's video decoder listener: the framework's CodecOutputHandler (speed-mode timestamps,
 * real-time pacing, events to a CodecCallback) taking the app decoder's ErrorReporter events.
 */
public class SpeedController extends CodecOutputHandler implements ErrorReporter {

    public SpeedController(CodecCallback listener) {
        super(listener);
    }

    /**
     * The new width, height and rotation go unchanged into configure.
     */
    @Override
    public void onVideoResolutionChanged(int width, int height, int rotation) {
        configure(width, height, rotation);
    }

    @Override
    public void onErrorFromDecoder(String message) {
        onError(message);
    }

    /**
     * Whether a decoded frame is drawn is decided entirely by the inherited acceptFrame.
     */
    @Override
    public boolean shouldRenderFrame(MediaCodec.BufferInfo info) {
        return acceptFrame(info);
    }

    @Override
    public void onSyncFrameAvailable(MediaCodec.BufferInfo info) {
        onFrameRendered(info);
    }

    @Override
    public void onSegmentEnd() {
        onStreamEnd();
    }

    @Override
    public void onReleaseDecoder() {
        onDecoderReleased();
    }
}
