/*
 * Pixel range of one cut segment on the seek bar, as start and end x offsets.
 */
package com.fennezo.editor.videostar.customui.customSeekBar;

public class SeekSegment {

    public int start, end;

    public SeekSegment(int start, int end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public String toString() {
        return "s : " + start + " e " + end;
    }
}
