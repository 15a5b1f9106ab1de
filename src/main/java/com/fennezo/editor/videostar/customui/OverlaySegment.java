package com.fennezo.editor.videostar.customui;

/**
 * One band of DZFilterOverlayView, in pixels along the timeline, with the thumbnail and colour of
 * its filter.
 */
class OverlaySegment {
    int start;
    int end;
    String thumbPath;
    String color;

    OverlaySegment(int start, int end, String thumbPath, String color) {
        this.start = start;
        this.end = end;
        this.thumbPath = thumbPath;
        this.color = color;
    }
}
