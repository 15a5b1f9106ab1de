package com.fennezo.editor.videostar.customui.wheel_view;

/**
 * Listener for when an item's state changes.
 */
public interface ItemStateListener {
    /**
     * selected gives the new state of the item at position.
     */
    void onItemStateChanged(WheelAdapter adapter, int position, boolean selected);
}
