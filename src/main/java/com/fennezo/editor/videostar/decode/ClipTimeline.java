/*
 * Maps positions on the movie timeline to positions inside its clips and cut segments, and keeps a
 * current clip and segment apart from a previous, committed pair. seekTo and handleEndOfSegment
 * pick the next clip and segment, store a pending output time and return one of the four result
 * codes. The caller then commits the choice with advanceClip or refreshSegment, which copy the
 * segment bounds into the package fields. It reads the output time once through getOutputTime,
 * which resets it to 0. The constructor starts at the clip and segment found at time 0.
 */
package com.fennezo.editor.videostar.decode;

import android.util.Log;

import com.obnevex.multimedia.core.Clip;
import com.obnevex.multimedia.core.CutSegment;
import com.obnevex.multimedia.core.Movie;

public class ClipTimeline {
    private static final String tag = ClipTimeline.class.getSimpleName();

    // Results of seekTo and handleEndOfSegment.
    static final int SAME_SEGMENT = 1;
    static final int SAME_CLIP = 2;
    static final int NEW_CLIP = 3;
    static final int END_OF_MOVIE = 4;

    private final Movie sequence;
    /**
     * Committed segment bounds copied by updateSegment: clipStart and clipEnd lie on the movie
     * timeline, trimStart and trimEnd inside the source clip.
     */
    long clipEnd;
    long clipStart;
    long trimEnd;
    long trimStart;
    private Clip currentClip;
    private CutSegment currentSegment;
    private Clip previousClip;
    private CutSegment previousSegment;
    /**
     * Pending position inside the source clip for the decoder to seek to.
     */
    private long outputTime;

    public ClipTimeline(Movie movie) {
        sequence = movie;
        previousClip = currentClip = sequence.getClipAt(0L);
        Log.e("CLIP_CRASH", "TimeStampFlatter: " + currentClip.toString());
        previousSegment = currentSegment = currentClip.getClipSegmentAt(0L);
        // true keeps the first segment's trim bounds exact, without narrowing.
        updateSegment(true);
    }

    static void sleepShort() {
        try {
            Thread.sleep(3);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Commits the current segment as the previous one and copies its bounds. With syncPrev false,
     * only the trim window narrows by 5000 at each end: clip times 2,000,000 to 6,000,000 give
     * trimStart 2,005,000 and trimEnd 5,995,000.
     */
    private void updateSegment(boolean syncPrev) {
        if (syncPrev) {
            previousSegment = currentSegment;
            trimStart = currentSegment.getClipStartTime();
            trimEnd = currentSegment.getClipEndTime();
        } else {
            previousSegment = currentSegment;
            trimStart = currentSegment.getClipStartTime() + 5000;
            trimEnd = currentSegment.getClipEndTime() - 5000;
        }
        clipStart = currentSegment.getStartTime();
        clipEnd = currentSegment.getEndTime();
    }

    static void sleepBriefly() {
        try {
            Thread.sleep(3);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans by index after the committed clip and returns the first clip with cut segments. If
     * there is none, the IndexOutOfBoundsException reaches handleEndOfSegment's catch, which
     * returns END_OF_MOVIE.
     */
    private Clip findNextValidClip() {
        for (int i = previousClip.getIndex() + 1; i < sequence.getClipCount(); i++) {
            Clip clip = sequence.getClip(i);
            if (clip.hasCutSegments()) {
                return clip;
            }
        }
        Log.w(tag, "getNextValidClip: next clip is invalid, setting EOS");
        throw new IndexOutOfBoundsException("NoValidClipsFound");
    }

    /**
     * A target inside the previous segment gives SAME_SEGMENT. With clipStart 10,000,000 and
     * trimStart 2,000,000, a target of 10,500,000 maps to 2,500,000. Otherwise the result is
     * SAME_CLIP when getIndex() matches, else NEW_CLIP. A failed lookup returns SAME_SEGMENT
     * with an output time of 0.
     */
    public synchronized int seekTo(long requested) {
        // Tested against the committed segment: a target before its start, or at or after its
        // exclusive end, needs a fresh lookup.
        if (requested < previousSegment.getStartTime() || requested >= previousSegment.getEndTime()) {
            try {
                currentClip = sequence.getClipAt(requested);
                currentSegment = currentClip.getClipSegmentAt(requested);
                outputTime = (requested - currentSegment.getStartTime()) + currentSegment.getClipStartTime();
                // currentClip and currentSegment change here but are not committed, so
                // previousClip still holds the old clip for this index comparison.
                return previousClip.getIndex() == currentClip.getIndex() ? SAME_CLIP : NEW_CLIP;
            } catch (NullPointerException | IndexOutOfBoundsException e) {
                e.printStackTrace();
                Log.w(tag, "seekTo: next clip is invalid, returning");
                outputTime = 0L;
            }
        } else {
            outputTime = (requested - previousSegment.getStartTime()) + previousSegment.getClipStartTime();
            return SAME_SEGMENT;
        }
        return SAME_SEGMENT;
    }

    public long getDuration() {
        return sequence.getDuration();
    }

    public long getOutputTime() {
        long time = outputTime;
        outputTime = 0;
        return time;
    }

    /**
     * Commits currentClip first, then its segment through refreshSegment, so the trim window is
     * the narrowed one.
     */
    public Clip advanceClip() {
        previousClip = currentClip;
        refreshSegment();
        return currentClip;
    }

    CutSegment refreshSegment() {
        updateSegment(false);
        return currentSegment;
    }

    /**
     * Picks what follows the committed segment: the next cut segment of the same clip (SAME_CLIP),
     * else the first segment of a later clip with cut segments (NEW_CLIP), else END_OF_MOVIE. The
     * output time is the chosen segment's start inside its clip, and nothing is committed here.
     */
    synchronized int handleEndOfSegment() {
        try {
            if (previousClip.hasSegmentAfter(previousSegment)) {
                currentSegment = previousClip.getNextCutSegment(previousSegment);
                outputTime = currentSegment.getClipStartTime();
                return SAME_CLIP;
            } else if (sequence.hasClipAfter(previousClip)) {
                // hasClipAfter can be true while no later clip has cut segments; findNextValidClip
                // then throws, and the catch below returns END_OF_MOVIE.
                currentClip = findNextValidClip();
                currentSegment = currentClip.getCutSegment(0);
                outputTime = currentSegment.getClipStartTime();
                return NEW_CLIP;
            } else {
                return END_OF_MOVIE;
            }
        } catch (NullPointerException | IndexOutOfBoundsException e) {
            e.printStackTrace();
            Log.w(tag, "handleEndOfSegment: next clip is invalid, setting EOS");
            return END_OF_MOVIE;
        }
    }
}
