/*
 * Feeds the sound-effect overlay's buffers to AudioDecodeThread and drops the overlay decoder when
 * its stream ends.
 */
package com.fennezo.editor.videostar_framework.decoder;

import android.media.MediaFormat;

class TertiaryAudioListener implements DecoderListener2 {
    final AudioDecodeThread owner;

    TertiaryAudioListener(AudioDecodeThread audioDecoderThread) {
        this.owner = audioDecoderThread;
    }

    @Override public void onStart() {}
    @Override public void onPosition(int seekPercentage) {}
    @Override public void onFormatChanged(MediaFormat format) {}
    @Override
    public void onBuffer(byte[] outBuffer, int offset, int sizeInByte, long bufferTimeUs, int bufferFlags) {
        this.owner.frameReady = true;
        this.owner.tertiaryBuffer = outBuffer;
    }
    @Override
    public void onEnd() {
        // The run loop stops mixing the overlay from here on and takes the music or movie-only
        // branch on its next pass.
        this.owner.tertiaryDecoder.stop();
        this.owner.tertiaryDecoder = null;
    }
}
