package com.fennezo.editor.videostar.decode;

/**
 * Stands in for AudioDecoder when a file has no audio track or no decoder: it hands the listener
 * chunks of silence in the decoder's output format (44100 Hz, 16-bit stereo), timed like decoded
 * audio, and reports the end of stream at the file's duration.
 */
class FallbackDecoder {
    private final long durationUs;
    private final AudioExtractorListener callback;
    private int chunkSize = 4096;
    private long positionUs;

    FallbackDecoder(long durationUs, AudioExtractorListener callback) {
        this.durationUs = durationUs;
        this.callback = callback;
    }

    void seekTo(long timeUs) {
        positionUs = timeUs;
    }

    void setChunkSize(int size) {
        chunkSize = size;
    }

    /**
     * One decode step (callers pass 1): one chunk of silence, or the end of stream once the
     * position has passed the duration. A chunk of 4096 bytes lasts 23219 µs.
     */
    void handleStatus(int status) {
        if (positionUs >= durationUs) {
            callback.onEndOfStream();
            return;
        }
        callback.onSampleAvailable(new byte[chunkSize], 0, chunkSize, positionUs, 0);
        positionUs += chunkSize / 4 * 1000000L / 44100;
    }
}
