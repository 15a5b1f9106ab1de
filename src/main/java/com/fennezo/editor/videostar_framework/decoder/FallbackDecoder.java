package com.fennezo.editor.videostar_framework.decoder;

/**
 * Stands in for AudioDecoder when a file has no usable audio track: it delivers silence, 16-bit
 * stereo at 44100 Hz, in chunkSize pieces stamped along the file's duration, and reports the end
 * once the duration is covered.
 */
class FallbackDecoder {
    private final long durationUs;
    private final DecoderListener2 sink;
    private int chunkSize = 4096;
    private long positionUs = 0;

    FallbackDecoder(long durationUs, DecoderListener2 sink) {
        this.durationUs = durationUs;
        this.sink = sink;
    }

    /**
     * Delivers the given number of silent chunks, or reports the end when the position has passed
     * the duration. A chunk of 4096 bytes covers 23219 us.
     */
    void deliverSilence(int chunks) {
        for (int i = 0; i < chunks; i++) {
            if (positionUs >= durationUs) {
                if (sink != null)
                    sink.onEnd();
                return;
            }
            if (sink != null) {
                sink.onBuffer(new byte[chunkSize], 0, chunkSize, positionUs, 0);
                sink.onStart();
            }
            positionUs += chunkSize / 4 * 1000000L / 44100;
        }
    }

    void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    void seekTo(long timeUs) {
        positionUs = timeUs;
    }
}
