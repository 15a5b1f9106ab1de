package com.fennezo.editor.videostar.customui.wheel_view;

/**
 * Callback for item selection changes.
 */
public interface SelectionListener {
    /**
     * Both methods receive a position in the wheel's adapter.
     */
    void onItemSelected(int position);

    void onItemChanged(int position);
}
