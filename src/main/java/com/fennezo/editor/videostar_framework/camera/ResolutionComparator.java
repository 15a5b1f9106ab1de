/*
 * Raw Comparator over PreviewSize objects that updatePreviewSize uses to order the preview size
 * list by height alone, tallest first; an element of any other type fails the cast in compare.
 */
package com.fennezo.editor.videostar_framework.camera;

import java.util.Comparator;

/**
 * PreviewSize based comparator
 */
class ResolutionComparator implements Comparator {
    final Camera2Controller controller;

    ResolutionComparator(Camera2Controller controller) {
        this.controller = controller;
    }

    /**
     * Orders taller sizes first. Width is ignored, and equal heights return 0.
     */
    public int compareResolution(PreviewSize s1, PreviewSize s2) {
        if (s1.height > s2.height)
            return -1;
        else if (s1.height < s2.height)
            return 1;
        else
            return 0;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareResolution((PreviewSize) o1, (PreviewSize) o2);
    }
}
