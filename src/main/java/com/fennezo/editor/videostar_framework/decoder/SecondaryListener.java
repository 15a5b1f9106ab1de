/*
 * Collects the music track decoded by TrackPlayer's seekDecoder: each chunk replaces
 * secondaryBuffer and raises dataReady, which ends the wait in loadExternalBuffer. Other events
 * are ignored.
 */
package com.fennezo.editor.videostar_framework.decoder;

import android.media.MediaFormat;

class SecondaryListener implements DecoderListener2 {
    final TrackPlayer owner;

    SecondaryListener(TrackPlayer trackPlayer) {
        this.owner = trackPlayer;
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
        owner.secondaryBuffer = dataBuffer;
        // The flag is raised after the buffer is stored, because the waiting loop exits as soon as
        // it sees true.
        owner.dataReady = true;
    }

    @Override
    public void onEnd() {
    }
}
