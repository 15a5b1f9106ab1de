/*
 * Hands the timeline audio from SeekController to TrackPlayer: each chunk and its movie-time
 * timestamp go into primaryBuffer and presentationTime, while position and end are forwarded to
 * the player's listener.
 */
package com.fennezo.editor.videostar_framework.decoder;

import android.media.MediaFormat;

class PrimaryListener implements DecoderListener2 {
    final TrackPlayer owner;

    PrimaryListener(TrackPlayer trackPlayer) {
        this.owner = trackPlayer;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onPosition(final int progress) {
        owner.listener.onPosition(progress);
    }

    @Override
    public void onFormatChanged(MediaFormat mediaFormat) {
    }

    @Override
    public void onBuffer(byte[] dataBuffer, int sampleRateHz, int pcmEncoding, long presentationTimeUs, int channelCount) {
        owner.primaryBuffer = dataBuffer;
        owner.presentationTime = presentationTimeUs;
        owner.dataReady = true;
    }

    @Override
    public void onEnd() {
        owner.listener.onEnd();
        // dataReady is raised at the end as well, so that the loop in waitForSeekController stops
        // spinning.
        owner.dataReady = true;
    }
}
