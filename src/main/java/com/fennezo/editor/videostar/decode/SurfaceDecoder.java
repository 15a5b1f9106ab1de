package com.fennezo.editor.videostar.decode;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Decodes the video track of one file into a Surface, one step at a time, and reports every
 * decoded frame, the frame size, the end of input and its own release to an ErrorReporter.
 */
class SurfaceDecoder {
    private static final long TIMEOUT_US = 10000;
    private final Surface surface;
    private final ErrorReporter callback;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private MediaExtractor extractor;
    private MediaCodec codec;
    private boolean inputDone;

    SurfaceDecoder(Surface surface, ErrorReporter callback) {
        this.surface = surface;
        this.callback = callback;
    }

    /**
     * Opens the file's first video track and starts a decoder on it. The frame size and rotation
     * are reported at once.
     */
    void setSource(File file) throws IOException {
        extractor = new MediaExtractor();
        extractor.setDataSource(file.getAbsolutePath());
        int track = -1;
        for (int i = 0; i < extractor.getTrackCount() && track < 0; i++) {
            if (extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                track = i;
            }
        }
        if (track < 0) {
            throw new IOException("No video track in " + file);
        }
        extractor.selectTrack(track);
        MediaFormat format = extractor.getTrackFormat(track);
        int rotation = format.containsKey(MediaFormat.KEY_ROTATION) ? format.getInteger(MediaFormat.KEY_ROTATION) : 0;
        codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        codec.configure(format, surface, null, 0);
        codec.start();
        inputDone = false;
        callback.onVideoResolutionChanged(format.getInteger(MediaFormat.KEY_WIDTH),
                format.getInteger(MediaFormat.KEY_HEIGHT), rotation);
    }

    /**
     * Moves the input to the sync sample at or before the time; frames already in the decoder are
     * dropped only by flush.
     */
    void seekTo(long timeUs) {
        extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        inputDone = false;
    }

    void flush() {
        codec.flush();
    }

    /**
     * One step: queues one sample and handles at most one decoded frame.
     */
    void decodeFrame() {
        step();
    }

    /**
     * Steps until one decoded frame has been handled, or ten steps found none.
     */
    void advanceFrame() {
        for (int i = 0; i < 10 && !step(); i++) ;
    }

    void release() {
        if (codec != null) {
            try {
                codec.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            codec.release();
            codec = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        callback.onReleaseDecoder();
    }

    /**
     * Returns true when a decoded frame or the end of stream came out. The end of stream is
     * reported as onSegmentEnd; a frame is rendered when the callback accepts it.
     */
    private boolean step() {
        try {
            if (!inputDone) {
                int inputIndex = codec.dequeueInputBuffer(TIMEOUT_US);
                if (inputIndex >= 0) {
                    ByteBuffer buffer = codec.getInputBuffer(inputIndex);
                    int size = extractor.readSampleData(buffer, 0);
                    if (size < 0) {
                        codec.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        codec.queueInputBuffer(inputIndex, 0, size, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }
            int outputIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (outputIndex < 0) {
                return false;
            }
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                codec.releaseOutputBuffer(outputIndex, false);
                callback.onSegmentEnd();
                return true;
            }
            boolean render = info.size != 0 && callback.shouldRenderFrame(info);
            codec.releaseOutputBuffer(outputIndex, render);
            if (render) {
                callback.onSyncFrameAvailable(info);
            }
            return true;
        } catch (IllegalStateException e) {
            callback.onErrorFromDecoder("Video decoder failed: " + e.getMessage());
            return false;
        }
    }
}
