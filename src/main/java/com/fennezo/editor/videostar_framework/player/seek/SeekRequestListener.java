package com.fennezo.editor.videostar_framework.player.seek;

/**
 * Asked by SeekManager to move playback to a time (microseconds).
 */
public interface SeekRequestListener {
    void seekToTime(long timestamp);
}
