/*
 * Receives decoded chunks of the movie's own audio track and hands them to the owning AudioThread
 * through its shared fields, raising frameReady so that thread's spin loop can read them. A buffer
 * release counts as one of the generator's ready signals, and end of stream cancels generation.
 */
package com.fennezo.editor.videostar.decode;

import android.media.MediaFormat;
import android.util.Log;

class AudioDecodeListener implements AudioExtractorListener {
    final AudioThread owner;

    AudioDecodeListener(AudioThread audioThread) {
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
        Log.d(MovieGenerator.tag, "AudioThread:onReleaseAudioDecoder");
        this.owner.owner.onVideoReady();
    }

    @Override
    public void onSampleAvailable(byte[] buffer, int chunkLength, int sampleSize, long timestampUs, int sampleFlags) {
        this.owner.movieFrame = buffer;
        this.owner.framePtsUs = timestampUs;
        this.owner.frameReady = true;
    }

    @Override
    public void onEndOfStream() {
        // cancel reaches this thread's stopAudio, which clears running, so after the spin ends the
        // loop leaves instead of encoding a stale chunk.
        this.owner.owner.cancel();
        this.owner.frameReady = true;
    }
}
