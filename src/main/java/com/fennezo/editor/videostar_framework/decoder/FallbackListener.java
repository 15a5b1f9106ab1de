/*
 * Routes the extra decoder's output into its TrackPlayer: each chunk becomes tertiaryBuffer and
 * raises dataReady, and end of stream stops and drops that decoder.
 */
package com.fennezo.editor.videostar_framework.decoder;

import android.media.MediaFormat;

class FallbackListener implements DecoderListener2 {
    final TrackPlayer owner;

    FallbackListener(TrackPlayer player) {
        this.owner = player;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPosition(int progress) {

    }

    @Override
    public void onFormatChanged(MediaFormat mediaFormat) {
    }

    @Override
    public void onBuffer(byte[] dataBuffer, int sampleRateHz, int pcmEncoding, long presentationTimeUs, int channelCount) {
        owner.tertiaryBuffer = dataBuffer;
        owner.dataReady = true;
    }

    @Override
    public void onEnd() {
        owner.extraDecoder.stop();
        // A null extraDecoder makes decodeFrame stop waiting on this source.
        owner.extraDecoder = null;
        owner.output.notifyEnd();
    }
}
