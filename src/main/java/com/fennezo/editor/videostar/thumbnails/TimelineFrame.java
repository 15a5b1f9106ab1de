package com.fennezo.editor.videostar.thumbnails;

/**
 * One thumbnail slot of a timeline: its time on the movie in milliseconds, and the index of the
 * row it belongs to where a list shows one row per clip.
 */
public class TimelineFrame {
    public int position;
    private long timestamp;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Long getTimestamp() {
        return timestamp;
    }
}
