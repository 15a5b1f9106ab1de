package com.fennezo.editor.videostar.customui.wheel_view;

import android.graphics.drawable.Drawable;

/**
 * Callback for when an item is drawn in the WheelView.
 */
public interface ItemDrawListener {
    /**
     * Draw over the item in the given drawable
     *
     * @param wheel  the WheelView that is being drawn
     * @param canvas the Drawable of the WheelItem, to be drawn on!
     * @param position the position of the item
     */
    void onItemDrawn(WheelView wheel, Drawable canvas, int position);
}
