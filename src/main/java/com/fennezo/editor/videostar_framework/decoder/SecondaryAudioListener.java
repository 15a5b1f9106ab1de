/*
 * Stores each decoded music buffer on AudioDecodeThread and sets frameReady so the run loop's wait
 * ends; all other events are ignored.
 */
package com.fennezo.editor.videostar_framework.decoder;

import android.media.MediaFormat;

class SecondaryAudioListener implements DecoderListener2 {
    final AudioDecodeThread owner;

    SecondaryAudioListener(AudioDecodeThread audioDecoderThread) {
        this.owner = audioDecoderThread;
    }

    @Override public void onStart() {}
    @Override public void onPosition(int seekPercentage) {}
    @Override public void onFormatChanged(MediaFormat format) {}
    @Override
    public void onBuffer(byte[] outBuffer, int offset, int sizeInByte, long bufferTimeUs, int bufferFlags) {
        // The whole array is used later; offset and size are not passed on.
        this.owner.frameReady = true;
        this.owner.secondaryBuffer = outBuffer;
    }
    @Override public void onEnd() {}
}
