package com.fennezo.editor.videostar.customui;

/**
 * Listener of CustomFrameLayout's panes.
 */
public interface PaneChangesListener {
    /**
     * @param position 0 the resolution pane, 1 the camera, 2 the theme pane.
     */
    void onPageChanged(int position);

    /**
     * True while a side pane is open (the camera controls are then blocked), false when the camera
     * page is back.
     */
    void onPaneOpened(boolean enable);
}
