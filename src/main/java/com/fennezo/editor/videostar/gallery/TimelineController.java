/*
 * Answers time and index queries against a Timeline that setTimeline can swap. Cut lookups go from
 * time to segment to that segment's clip.
 */
package com.fennezo.editor.videostar.gallery;

import android.util.Log;

import com.obnevex.multimedia.core.CutSegment;

public class TimelineController {

    private static String TAG = "GDVideoEditor";
    private Timeline timeline;

    public TimelineController(Timeline timeline) {
        this.timeline = timeline;
    }

    public Timeline getTimeline() {
        return timeline;
    }

    public Segment getSegmentAtTime(long time) {
        return timeline.getSegmentAt(time);
    }

    public void setTimeline(Timeline timeline) {
        this.timeline = timeline;
    }

    /**
     * Logs the index, then reports whether the clip at that index has an open cut; a clip with no
     * cut object gives false.
     */
    public boolean isLastSegmentOpen(int index) {
        Log.i(TAG, "last open egment" + index);
        if (timeline.getSegment(index).getClip().openSegment != null)
            return timeline.getSegment(index).getClip().openSegment.isOpen();

        return false;
    }

    /**
     * Returns null when no segment covers the time; otherwise the clip decides which cut holds it.
     */
    public CutSegment getCutSegment(long time) {
        Segment segment = timeline.getSegmentAt(time);
        if (segment != null)
            return segment.getClip().findSegmentAt(time);

        return null;
    }
}
