/*
 * Callbacks a timeline uses to report scrolling, seek frames and pause playback.
 */
package com.fennezo.editor.videostar.customui;

public interface TimelineListener {

    void onTimeLineScrolled(long timeMS, boolean directSeek);

    void seekToFrame(long timeMS);

    void pausePlayback();

    void disableRecyclerView();
}
