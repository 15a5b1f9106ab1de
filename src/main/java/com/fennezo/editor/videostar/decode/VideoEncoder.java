/*
 * Drives a SurfaceDecoder through a movie of several clips and uses a ClipTimeline to turn movie
 * time into clip time. prepare opens the first committed clip and seeks to its trim start.
 * extractFrame then advances one frame per call, and once the last frame time reaches trimEnd it
 * raises onSegmentEnd on the ExtractorCallbackAdapter. The adapter asks the timeline what follows
 * and calls back into applySeekResult. seekTo either seeks within the committed segment or
 * switches through applySeekResult. The package fields are shared with that adapter, and a fair
 * lock guards the clip switch.
 */
package com.fennezo.editor.videostar.decode;

import android.util.Log;
import android.view.Surface;

import com.obnevex.multimedia.core.Movie;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class VideoEncoder {
    private static final String TAG = VideoEncoder.class.getSimpleName();
    final ErrorReporter listener;
    final ClipTimeline timeline;
    boolean seeking;
    boolean switching;
    boolean extractingFrame;
    /**
     * Timeline time of the last decoded frame, written by the adapter; extractSingleFrame decodes
     * until it reaches the target.
     */
    long frameTime;
    boolean prepared;
    /**
     * Raw clip time of the last decoded frame, compared with trimEnd after each decode; the
     * adapter sets -1 on a segment end, and seekTo sets 0.
     */
    long lastFrameTime;
    /**
     * -1 lets every frame render; extractSingleFrame sets it 10000 below its target.
     */
    long seekLimit;
    private final SurfaceDecoder decoder;
    private final ErrorReporter callback;
    private final int lastClipIndex;
    private final Lock lock = new ReentrantLock(true);

    public VideoEncoder(Movie movie, Surface surface, ErrorReporter cb) {
        seekLimit = -1;
        switching = false;
        // The adapter must exist before the decoder, which receives it as its callback.
        callback = new ExtractorCallbackAdapter(this);
        listener = cb;
        seeking = false;
        lastClipIndex = movie.getClipCount() - 1;
        timeline = new ClipTimeline(movie);
        decoder = new SurfaceDecoder(surface, callback);
    }

    void applySeekResult(int state) {
        switch (state) {
            // Another segment of the open clip: the timeline commits it, and the decoder seeks
            // without reopening the file.
            case ClipTimeline.SAME_CLIP:
                timeline.advanceClip();
                timeline.refreshSegment();
                decoder.flush();
                decoder.seekTo(timeline.getOutputTime());
                break;
            // Any other result reopens the decoder on the timeline's current clip, under the lock
            // and with switching set. Meanwhile seekTo refuses and the adapter ignores segment
            // ends and decoder releases.
            default:
                try {
                    lock.lock();
                    switching = true;
                    decoder.release();
                    ClipTimeline.sleepShort();
                    timeline.refreshSegment();
                    timeline.advanceClip();
                    try {
                        File clip = new File(timeline.advanceClip().getPath());
                        decoder.setSource(clip);
                        // Primes the new decoder with at least one decode call before the flush
                        // and the seek to the target.
                        extractSingleFrame(0L);
                        flushDecoder();
                        decoder.seekTo(timeline.getOutputTime());
                        extractSingleFrame(timeline.getOutputTime());

                    } catch (IOException | InvalidParameterException e) {
                        e.printStackTrace();
                        prepared = false;
                        listener.onSegmentEnd();
                    }
                } finally {
                    lock.unlock();
                    switching = false;
                }
                break;
        }
    }

    /**
     * Decodes until frameTime reaches the target or about 600 ms pass. Example: target 3,000,000
     * sets seekLimit 2,990,000, so a frame at 2,995,000 may render and one at 2,980,000 may not.
     * Returns true when the encoder is not prepared.
     */
    private boolean extractSingleFrame(long requested) {
        extractingFrame = true;
        seekLimit = requested - 10000L;
        frameTime = -1;
        long waitUntil = System.currentTimeMillis() + 600L;
        do {
            try {
                decoder.decodeFrame();
            } catch (NullPointerException e) {
                e.printStackTrace();
                break;
            }
        } while (System.currentTimeMillis() <= waitUntil && frameTime < requested);
        seekLimit = -1L;
        extractingFrame = false;
        try {
            lock.lock();
            if (switching) {
                Log.w(TAG, "extractSingleFrame: called while switching");
            }
        } finally {
            lock.unlock();
        }
        // A frame past trimEnd during extraction triggers the same segment-end handling as normal
        // playback.
        if (lastFrameTime >= timeline.trimEnd) {
            callback.onSegmentEnd();
        }
        return !prepared;
    }

    private void flushDecoder() {
        decoder.flush();
    }

    public void prepare() throws IOException {
        // -1 keeps the trimEnd check in extractFrame from firing before any frame has been
        // decoded.
        lastFrameTime = -1;
        prepared = true;
        File source = new File(timeline.advanceClip().getPath());
        decoder.setSource(source);
        decoder.seekTo(timeline.trimStart);
    }

    public boolean seekTo(long time) {
        // Reset before the switch check, so even a refused seek clears it.
        lastFrameTime = 0;
        if (switching) {
            Log.w(TAG, "seekTo: seek called while switching");
            return false;
        } else {
            // seeking stays set through the lookup and the decoder work, so the adapter ignores
            // segment ends raised meanwhile.
            seeking = true;
            int switchResult = timeline.seekTo(time);
            if (switchResult == ClipTimeline.SAME_SEGMENT) {
                flushDecoder();
                decoder.seekTo(timeline.getOutputTime());
                extractSingleFrame(timeline.getOutputTime());
                seeking = false;
                return true;
            } else {
                applySeekResult(switchResult);
                seeking = false;
                // false here even when the seek into another segment or clip worked.
                return false;
            }
        }
    }

    public void release() {
        decoder.release();
        Log.i(TAG, "Video encoder released");
    }

    /**
     * Returns true once the encoder is unprepared, as after onReleaseDecoder or a failed clip
     * switch.
     */
    public boolean extractFrame() {
        decoder.advanceFrame();
        try {
            lock.lock();
            if (switching) {
                Log.w(TAG, "extractSingleFrame: called while switching");
            }
        } finally {
            lock.unlock();
        }
        if (lastFrameTime >= timeline.trimEnd) {
            callback.onSegmentEnd();
        }
        return !prepared;
    }
}
