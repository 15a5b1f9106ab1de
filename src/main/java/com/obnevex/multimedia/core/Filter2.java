package com.obnevex.multimedia.core;

import java.io.Serializable;

/**
 * A time range of one effect on a clip's track. start and end are clip times (relative to the
 * clip's start on the track), startTimestamp and endTimestamp the same range on the track. Times
 * are microseconds; an end of -1 means the range is still open. type is the effect id (audio
 * filter, video effect or text layout) and content the colour the range is drawn in.
 */
public class Filter2 implements Serializable {
    public long start = -1;
    public long end = -1;
    public long startTimestamp = -1;
    public long endTimestamp = -1;
    public String content;
    protected int type;
    protected boolean editable;

    public Filter2() {
    }

    /** A copy of the range, id and content of another filter. */
    public Filter2(Filter2 other) {
        this.start = other.start;
        this.end = other.end;
        this.startTimestamp = other.startTimestamp;
        this.endTimestamp = other.endTimestamp;
        this.content = other.content;
        this.type = other.type;
        this.editable = other.editable;
    }

    /**
     * Sets the clip-time range, whether the range may still be changed, the effect id and the
     * colour. Track times follow from updateStartTimestamp and updateEndTimestamp.
     */
    public void applyFilter(long start, long end, boolean editable, int type, String content) {
        this.start = start;
        this.end = end;
        this.editable = editable;
        this.type = type;
        this.content = content;
    }

    /** Track start = clip start + clipStart; an unknown start stays -1. */
    public void updateStartTimestamp(long clipStart) {
        this.startTimestamp = this.start == -1 ? -1 : this.start + clipStart;
    }

    /** Track end = clip end + clipStart; an open end stays -1. */
    public void updateEndTimestamp(long clipStart) {
        this.endTimestamp = this.end == -1 ? -1 : this.end + clipStart;
    }

    /** Start in clip time. */
    public long getStartTime() {
        return start;
    }

    /** End in clip time, -1 while open. */
    public long getEndTime() {
        return end;
    }

    /** Start on the track. */
    public long getStart() {
        return startTimestamp;
    }

    /** End on the track, -1 while open. */
    public long getEnd() {
        return endTimestamp;
    }

    public boolean isOpenEnded() {
        return end == -1;
    }

    /** True when the track time lies in the range; an open range runs on from its start. */
    public boolean contains(long timestamp) {
        return startTimestamp != -1 && timestamp >= startTimestamp && (endTimestamp == -1 || timestamp < endTimestamp);
    }

    /** The effect id: audio filter id, video effect id or text layout id. */
    public int getModeId() {
        return type;
    }

    /** The colour the range is drawn in ("#AARRGGBB"), or null for the default. */
    public String getColor() {
        return content;
    }

    /** Name of the icon drawn at the start of the range: the effect id. */
    public String getThumbnailPath() {
        return String.valueOf(type);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + type + " [" + start + " - " + end + "] track ["
                + startTimestamp + " - " + endTimestamp + "]}";
    }
}
