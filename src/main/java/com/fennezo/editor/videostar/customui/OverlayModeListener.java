package com.fennezo.editor.videostar.customui;

/**
 * Listener of InstantActionSelectionView: the selected effect mode (0 video, 1 audio) and taps on
 * the overlay that covers the effect list.
 */
public interface OverlayModeListener {
    void onModeChanged(int mode);

    void onOverlayRecyclerOverlay();
}
