package com.fennezo.editor.videostar_framework.decoder;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;

import com.obnevex.multimedia.core.Movie;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Decodes the video of a Movie into a Surface, one frame per call, walking its clips and cut
 * segments through TrackNavigator. Frame times reach the callback on the movie timeline. Decode
 * threads also use the object as the monitor they park on.
 */
public class FramePlayer {
    private static final String TAG = FramePlayer.class.getSimpleName();
    // Results of TrackNavigator.seekTo and advanceSegment.
    private static final int SAME_SEGMENT = 1;
    private static final int SAME_CLIP = 2;
    private static final int END_OF_MOVIE = 4;

    private final ReverseCallback listener;
    private final TrackNavigator timeline;
    private final Movie movie;
    private final Surface surface;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    /**
     * Fair lock around the window in which the decoder is released and opened on another file.
     */
    private final Lock lock = new ReentrantLock(true);
    private MediaExtractor extractor;
    private MediaCodec codec;
    private boolean inputDone;
    private volatile boolean switching;
    private boolean seeking;
    private boolean extractingFrame;
    private boolean ended;
    private volatile boolean prepared;
    private long frameTime;
    /**
     * The source time of the last decoded frame, -1 when none since the last segment change.
     */
    private long lastFrameTime = -1;
    /**
     * Frames before this movie time are decoded but not drawn; -1 draws everything.
     */
    private long seekLimit = -1;

    public FramePlayer(Movie movie, Surface surface, ReverseCallback callback) {
        this.movie = movie;
        this.surface = surface;
        this.listener = callback;
        this.timeline = new TrackNavigator(movie);
    }

    /**
     * Opens the first clip at the start of its first segment.
     */
    public void prepare() throws IOException {
        lastFrameTime = -1;
        prepared = true;
        try {
            openFile(new File(timeline.nextTrack().getPath()));
        } catch (IOException | InvalidParameterException | IllegalStateException e) {
            prepared = false;
            throw new IOException(e.getMessage());
        }
        seekDecoder(timeline.windowStart);
    }

    public void start() throws IOException {
        prepare();
    }

    /**
     * Decodes one step and ends the segment once its source end is passed.
     */
    public void decodeFrame() {
        try {
            step();
        } catch (IllegalStateException | NullPointerException ignored) {
            // The decoder was released or is being replaced.
        }
        checkSegmentEnd();
    }

    /**
     * Decodes one step, like decodeFrame, and tells whether the player can go on no more: true once
     * it is released or its file failed to open.
     */
    public boolean isFinished() {
        decodeFrame();
        return !prepared;
    }

    /**
     * Moves to the given movie time. Inside the current segment only the decoder is sought and
     * true is returned; another segment or clip is switched to and false is returned. Frames come
     * with the following decode calls, from the sync frame before the time.
     */
    public boolean seekTo(long timeUs) {
        lastFrameTime = 0;
        if (switching) {
            return false;
        }
        seeking = true;
        ended = false;
        try {
            int state = timeline.seekTo(timeUs);
            if (state == SAME_SEGMENT) {
                seekDecoder(timeline.consumeSeekOffset());
                return true;
            }
            applySeekResult(state);
            return false;
        } catch (IllegalStateException | NullPointerException e) {
            return false;
        } finally {
            seeking = false;
        }
    }

    /**
     * Decodes until a frame reaches the given movie time or 600 ms pass. Frames more than 10000 us
     * before the time are not drawn. Returns true when the player is no longer prepared.
     */
    public boolean decodeFrom(long timeUs) {
        extractingFrame = true;
        seekLimit = timeUs - 10000L;
        frameTime = -1;
        long waitUntil = System.currentTimeMillis() + 600L;
        do {
            try {
                step();
            } catch (IllegalStateException | NullPointerException e) {
                break;
            }
        } while (prepared && System.currentTimeMillis() <= waitUntil && frameTime < timeUs);
        seekLimit = -1L;
        extractingFrame = false;
        checkSegmentEnd();
        return !prepared;
    }

    public void release() {
        lock.lock();
        try {
            releaseCodec();
            prepared = false;
        } finally {
            lock.unlock();
        }
        listener.onDecoderReleased();
    }

    private void openFile(File file) throws IOException {
        extractor = new MediaExtractor();
        extractor.setDataSource(file.getAbsolutePath());
        int track = -1;
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("video/")) {
                track = i;
                break;
            }
        }
        if (track < 0) {
            extractor.release();
            extractor = null;
            throw new IOException("No video track in " + file);
        }
        extractor.selectTrack(track);
        MediaFormat format = extractor.getTrackFormat(track);
        codec = DecoderFactory.createDecoderWithSurface(format, surface);
        codec.start();
        inputDone = false;
        int rotation = format.containsKey("rotation-degrees") ? format.getInteger("rotation-degrees") : 0;
        listener.configure(format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger(MediaFormat.KEY_HEIGHT), rotation);
    }

    private void releaseCodec() {
        try {
            if (codec != null) {
                codec.stop();
                codec.release();
            }
        } catch (IllegalStateException ignored) {
        }
        codec = null;
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }

    private void seekDecoder(long sourceTimeUs) {
        codec.flush();
        inputDone = false;
        extractor.seekTo(sourceTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
    }

    /**
     * Feeds one sample when an input buffer is free, then releases one decoded frame, drawing it
     * when the callback accepts it.
     */
    private void step() {
        if (!inputDone) {
            int inIndex = codec.dequeueInputBuffer(10000);
            if (inIndex >= 0) {
                int size = extractor.readSampleData(codec.getInputBuffer(inIndex), 0);
                if (size < 0) {
                    codec.queueInputBuffer(inIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    inputDone = true;
                } else {
                    codec.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                    extractor.advance();
                }
            }
        }
        int outIndex = codec.dequeueOutputBuffer(bufferInfo, 10000);
        if (outIndex >= 0) {
            boolean eos = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            boolean render = bufferInfo.size > 0 && shouldRenderFrame(bufferInfo);
            codec.releaseOutputBuffer(outIndex, render);
            if (render) {
                listener.onFrameRendered(bufferInfo);
            }
            if (eos) {
                onSegmentEnd();
            }
        }
    }

    /**
     * Maps the frame from source time to movie time: source 1,500,000 in a segment that starts at
     * 5,000,000 on the timeline and 1,000,000 in the source gives 5,500,000.
     */
    private boolean shouldRenderFrame(MediaCodec.BufferInfo info) {
        lastFrameTime = info.presentationTimeUs;
        info.presentationTimeUs += timeline.segmentStart - timeline.windowStart;
        frameTime = info.presentationTimeUs;
        if (frameTime < timeline.segmentStart) {
            return false;
        }
        if (frameTime > timeline.segmentEnd) {
            // Past the segment's end the end check must fire.
            lastFrameTime = timeline.windowEnd;
            return false;
        }
        return frameTime >= seekLimit && listener.acceptFrame(info);
    }

    private void checkSegmentEnd() {
        if (lastFrameTime >= timeline.windowEnd) {
            onSegmentEnd();
        }
    }

    /**
     * Goes on with the next segment or clip, or reports the end of the movie once.
     */
    private void onSegmentEnd() {
        if (seeking || switching || ended) {
            return;
        }
        lastFrameTime = -1;
        int state = timeline.advanceSegment();
        if (state == END_OF_MOVIE) {
            if (extractingFrame) {
                // Ends a decodeFrom loop instead of reporting.
                frameTime = movie.getDuration();
            } else {
                ended = true;
                listener.onStreamEnd();
            }
        } else {
            applySeekResult(state);
        }
    }

    /**
     * Another segment of the same clip only seeks the decoder; another clip reopens it on that
     * clip's file. If the file cannot be opened the player stops being prepared and the end is
     * reported.
     */
    private void applySeekResult(int state) {
        if (state == SAME_CLIP) {
            timeline.nextTrack();
            seekDecoder(timeline.consumeSeekOffset());
            return;
        }
        lock.lock();
        try {
            switching = true;
            releaseCodec();
            TrackNavigator.sleepMinimal();
            long target = timeline.consumeSeekOffset();
            try {
                openFile(new File(timeline.nextTrack().getPath()));
                seekDecoder(target);
            } catch (IOException | InvalidParameterException | IllegalStateException e) {
                prepared = false;
                ended = true;
                listener.onStreamEnd();
            }
        } finally {
            switching = false;
            lock.unlock();
        }
    }
}
