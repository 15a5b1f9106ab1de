/*
 * Stores each decoded chunk of the background track in the AudioThread's bgFrame and raises
 * frameReady so the loop's spin can read it. Its other callbacks do nothing; the loop itself
 * rewinds the track when it ends.
 */
package com.fennezo.editor.videostar.decode;

import android.media.MediaFormat;

class BgTrackDecodeListener implements AudioExtractorListener {
    final AudioThread owner;

    BgTrackDecodeListener(AudioThread audioThread) {
        this.owner = audioThread;
    }

    @Override
    public void onFormatChanged(MediaFormat format) {
    }

    @Override
    public void onFlushed() {
    }

    @Override
    public void onBufferReleased(int presentationTimeUs) {
    }

    @Override
    public void onSampleAvailable(byte[] buffer, int chunkLength, int sampleSize, long timestampUs, int sampleFlags) {
        this.owner.bgFrame = buffer;
        this.owner.frameReady = true;
    }

    @Override
    public void onEndOfStream() {
    }
}
