/*
 * Delivers chunks of the current segment's clip track to the AudioThread through clipFrame and
 * frameReady.
 */
package com.fennezo.editor.videostar.decode;

import android.media.MediaFormat;

class ClipTrackDecodeListener implements AudioExtractorListener {
    final AudioThread owner;

    ClipTrackDecodeListener(AudioThread audioThread) {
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
        this.owner.clipFrame = buffer;
        this.owner.frameReady = true;
    }

    @Override
    public void onEndOfStream() {
        // The clip decoder is stopped and dropped, so the loop takes the path without a clip from
        // the next pass; updateClip still sees clipActive but skips its own stop because
        // clipDecoder is null.
        this.owner.clipDecoder.stop();
        this.owner.clipDecoder = null;
    }
}
