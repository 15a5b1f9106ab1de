package com.fennezo.editor.videostar.customui.wheel_view;

import android.graphics.Rect;

/**
 * The interface to represent a Rectangle to draw each of the WheelItems
 *
 * @exclude
 */
public interface BoundsProvider {
    /**
     * Writes the bounds into result instead of returning a new Rect.
     */
    void computeBounds(WheelItem item, Rect result);
}
