package com.obnevex.multimedia.core;

import java.io.Serializable;

/**
 * A piece of a clip: either a cut-out range (Clip.segments) or a kept piece (Clip.cutSegments).
 * startTime and endTime are track times, clipStartTime and clipEndTime the same range in the source
 * file. Times are microseconds; -1 marks a bound not known yet. The setters of the bounds leave
 * duration alone: Clip lays pieces out by their own durations.
 */
public class CutSegment implements Serializable {
    private long startTime = -1;
    private long endTime = -1;
    private long clipStartTime = -1;
    private long clipEndTime = -1;
    private long duration;
    private boolean open;

    public CutSegment() {
    }

    /** A closed segment on the track from startTime to endTime. */
    public CutSegment(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = endTime - startTime;
    }

    /** A copy with the same bounds, duration and state. */
    public CutSegment(CutSegment other) {
        this.startTime = other.startTime;
        this.endTime = other.endTime;
        this.clipStartTime = other.clipStartTime;
        this.clipEndTime = other.clipEndTime;
        this.duration = other.duration;
        this.open = other.open;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getClipStartTime() {
        return clipStartTime;
    }

    public void setClipStartTime(long clipStartTime) {
        this.clipStartTime = clipStartTime;
    }

    public long getClipEndTime() {
        return clipEndTime;
    }

    public void setClipEndTime(long clipEndTime) {
        this.clipEndTime = clipEndTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /** True while the cut has been started and not yet ended. */
    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    @Override
    public String toString() {
        return "CutSegment{[" + startTime + " - " + endTime + "] clip [" + clipStartTime + " - " + clipEndTime
                + "], duration=" + duration + (open ? ", open" : "") + '}';
    }
}
