/*
 * Runnable that moves the timeline's scrubber to the last stored playback position.
 * TimelineFragment calls hasPositionChanged for each position and posts this same object to the
 * main handler only when it returns true, so the view changes on the main thread and small moves
 * are skipped.
 */
package com.fennezo.editor.videostar.thumbnails;

import com.fennezo.editor.videostar.customui.HorizontalList;

class ScrubberUpdater implements Runnable {
    private final HorizontalList timeline;
    private final long duration;
    private final int frameCount;
    private long position;

    ScrubberUpdater(HorizontalList timeline, int frameCount, long duration) {
        this.timeline = timeline;
        this.frameCount = frameCount;
        this.duration = duration;
    }

    boolean hasPositionChanged(long newPosition) {
        // Moves of 20 or less are ignored: with 100 stored, 115 returns false and keeps 100, while
        // 125 is stored and returns true.
        if (Math.abs(position - newPosition) > 20) {
            // Only if we have a significant delta change
            position = newPosition;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void run() {
        try {
            // The width scales the first child's width by the duration over 1000: a child 120 wide
            // and a duration of 30 give 3600 / 1000 = 3.6, cut to 3. A NullPointerException here
            // is caught and the update is skipped for this run.
            final int width = (int) ((timeline.getChildAt(0).getWidth() * duration) / 1000f);
            timeline.updateScrubber(position, duration, width);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
