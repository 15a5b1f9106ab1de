package com.fennezo.editor.videostar.customui;

/**
 * Told by InstantActionSelectionView when its "more" overlay opens or closes the effect menu.
 */
public interface SelectionModeCallback {
    void toggleMenuOpened(boolean opened);
}
