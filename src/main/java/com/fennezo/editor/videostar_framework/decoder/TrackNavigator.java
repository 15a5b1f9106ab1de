/*
 * Maps a position on the movie timeline to a position inside one clip's source. It tracks a
 * current clip and active cut segment, plus a selected clip and pending segment. seekTo and
 * advanceSegment fill in the pending ones and a clip-local offset, and nextTrack or switchToNext
 * then makes them active. windowStart and windowEnd hold the active segment's bounds in clip time,
 * and segmentStart and segmentEnd hold its bounds on the movie timeline.
 */
package com.fennezo.editor.videostar_framework.decoder;

import com.obnevex.multimedia.core.Clip;
import com.obnevex.multimedia.core.CutSegment;
import com.obnevex.multimedia.core.Movie;

public class TrackNavigator {
    private static final String logTag = TrackNavigator.class.getSimpleName();
    long windowStart;
    long windowEnd;
    long segmentStart;
    long segmentEnd;

    private final Movie movie;
    private Clip currentTrack;
    private Clip selectedTrack;
    private CutSegment activeSegment;
    private CutSegment pendingSegment;
    private long position;

    public TrackNavigator(Movie video) {
        this.movie = video;
        this.selectedTrack = video.getClip(0);
        this.currentTrack = selectedTrack;
        this.pendingSegment = currentTrack.getCutSegment(0);
        this.activeSegment = pendingSegment;
        // The first segment gets exact bounds.
        selectSegment(true);
    }

    static void sleepMinimal() {
        try {
            Thread.sleep(3);
        } catch (InterruptedException ignored) { }
    }

    /**
     * precise copies the clip bounds as they are; otherwise each end moves 5000 inward, so clip
     * times 1,000,000 to 3,000,000 give a window of 1,005,000 to 2,995,000.
     */
    private void selectSegment(boolean precise) {
        this.activeSegment = this.pendingSegment;
        if (precise) {
            this.windowStart = activeSegment.getClipStartTime();
            this.windowEnd = activeSegment.getClipEndTime();
        } else {
            this.windowStart = activeSegment.getClipStartTime() + 5000L;
            this.windowEnd = activeSegment.getClipEndTime() - 5000L;
        }
        this.segmentStart = activeSegment.getStartTime();
        this.segmentEnd = activeSegment.getEndTime();
    }

    static void sleepMinimalAlt() {
        try {
            Thread.sleep(3);
        } catch (InterruptedException ignored) { }
    }

    /**
     * Returns 1 inside the active segment, 2 for another segment with the same clip index, and
     * 3 when the index differs. A failed lookup returns 1 with position 0.
     */
    public synchronized int seekTo(long timeUs) {
        int status = 1;
        if ((timeUs >= activeSegment.getStartTime()) &&
                (timeUs <= activeSegment.getEndTime())) {
            // A segment that starts at 10,000,000 on the timeline and at 2,000,000 in the clip,
            // with timeUs 10,500,000, gives position 2,500,000.
            position = (timeUs - activeSegment.getStartTime()) + activeSegment.getClipStartTime();
        } else {
            try {
                this.selectedTrack = this.movie.getClipAt(timeUs);
                pendingSegment = this.selectedTrack.getClipSegmentAt(timeUs);
                position = (timeUs - this.pendingSegment.getStartTime()) + this.pendingSegment.getClipStartTime();
                // The new segment is only pending here; the status tells the caller whether the
                // clip itself changes.
                status = (this.currentTrack.getIndex() == this.selectedTrack.getIndex()) ? 2 : 3;
            } catch (NullPointerException | IndexOutOfBoundsException ignore) {
                // selectedTrack may already hold the new clip when the segment lookup fails.
                position = 0;
            }
        }
        return status;
    }

    /**
     * Returns the last computed clip offset once; later calls give 0 until seekTo or
     * advanceSegment sets a new one.
     */
    public long consumeSeekOffset() {
        long pos = position;
        position = 0L;
        return pos;
    }

    /**
     * Makes the selected clip current and activates its pending segment with the trimmed window.
     */
    public Clip nextTrack() {
        this.currentTrack = this.selectedTrack;
        this.switchToNext();
        return this.selectedTrack;
    }

    CutSegment switchToNext() {
        selectSegment(false);
        return this.pendingSegment;
    }

    /**
     * Returns 2 with the next segment of the current clip, 3 with the first segment of the
     * following clip, or 4 when neither exists or a lookup fails. The result is only staged in
     * pendingSegment and position; nextTrack or switchToNext must run before it takes effect.
     */
    synchronized int advanceSegment() {
        int result = 4;
        try {
            if (this.currentTrack.hasSegmentAfter(activeSegment)) {
                this.pendingSegment = this.currentTrack.getNextCutSegment(activeSegment);
                position = this.pendingSegment.getClipStartTime();
                result = 2;
            }
            else if (this.movie.hasClipAfter(currentTrack)) {
                this.selectedTrack = this.movie.getClip(currentTrack.getIndex() + 1);
                this.pendingSegment = this.selectedTrack.getCutSegment(0);
                position = pendingSegment.getClipStartTime();
                result = 3;
            }
        } catch (NullPointerException | IndexOutOfBoundsException ignored) { }
        return result;
    }
}
