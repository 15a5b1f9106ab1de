/*
 * Fills the given Rect with the square around an item's circle, rounding each edge: centre (10,
 * 20) and radius 5.4 give left 5, top 15, right 15, bottom 25.
 */
package com.fennezo.editor.videostar.customui.wheel_view;

import android.graphics.Rect;

/**
 * Gives a WheelItem the square bounds around its circle.
 *
 * @exclude
 */
public class RectBoundsProvider implements BoundsProvider {
    @Override
    public void computeBounds(WheelItem item, Rect result) {
        Circle circle = item.getCircle();
        float radius = circle.getRadius();
        float x = circle.getX();
        float y = circle.getY();
        result.set(Math.round(x - radius), Math.round(y - radius), Math.round(x + radius), Math.round(y + radius));
    }
}
