package com.fennezo.editor.videostar_framework.decoder;

import android.media.MediaCodec;

/**
 * Events of a FramePlayer, the video decoder that walks a Movie's clips into a Surface.
 */
public interface ReverseCallback {
    /**
     * The decoder's output size and the source rotation in degrees.
     */
    void configure(int width, int height, int rotation);

    void onError(String message);

    /**
     * Asked for each decoded frame, with its time on the movie timeline; true draws it.
     */
    boolean acceptFrame(MediaCodec.BufferInfo bufferInfo);

    /**
     * A frame accepted by acceptFrame was released to the surface.
     */
    void onFrameRendered(MediaCodec.BufferInfo bufferInfo);

    /**
     * The last segment of the movie was decoded to its end.
     */
    void onStreamEnd();

    /**
     * The decoder was released.
     */
    void onDecoderReleased();
}
