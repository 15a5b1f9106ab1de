/*
 * Receives decoded-frame timing, video size and rotation, errors, end of stream and readiness from
 * the decoding side.
 */
package com.fennezo.editor.videostar_framework.render;

import android.media.MediaCodec;

public interface CodecCallback {

    void onFrame(MediaCodec.BufferInfo info, long pts);

    void onSizeChanged(int videoWidth, int videoHeight, int videoRotation);

    void onError(String error);

    void onStreamEnd();

    void onStreamReady();
}
