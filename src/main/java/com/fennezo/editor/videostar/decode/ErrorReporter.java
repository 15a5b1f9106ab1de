package com.fennezo.editor.videostar.decode;

import android.media.MediaCodec;

/**
 * Events of a video decoder (SurfaceDecoder, and VideoEncoder above it). Times in the buffer info
 * are microseconds.
 */
public interface ErrorReporter {
    void onVideoResolutionChanged(int width, int height, int rotation);

    void onErrorFromDecoder(String message);

    /**
     * Asked for every decoded frame before it is released; true renders it to the surface.
     */
    boolean shouldRenderFrame(MediaCodec.BufferInfo info);

    /**
     * A frame was rendered to the surface.
     */
    void onSyncFrameAvailable(MediaCodec.BufferInfo info);

    /**
     * The decoder reached the end of its input, or of the current segment.
     */
    void onSegmentEnd();

    /**
     * The decoder was released.
     */
    void onReleaseDecoder();
}
