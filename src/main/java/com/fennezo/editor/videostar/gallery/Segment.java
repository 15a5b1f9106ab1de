/*
 * Pairs one movie Clip with a start value and flags. Only this package constructs it; Timeline
 * passes the segment's list index as the start.
 */
package com.fennezo.editor.videostar.gallery;

import com.obnevex.multimedia.core.Clip;

public final class Segment extends AbstractGalleryItem {

    private long start;
    Clip clip;
    private int flags;

    Segment(long start, int flags, Clip clip) {
        this.start  = start;
        this.clip  = clip;
        this.flags = flags;
    }

    public long getStart() {
        return start;
    }

    public Clip getClip() {
        return clip;
    }


}
