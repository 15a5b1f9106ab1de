package com.fennezo.editor.videostar.customui;

import android.view.View;

/**
 * A tap on the overlay over the effect list opens the menu beside the list, or closes it, and
 * tells the selection callback and the mode listeners.
 */
class OverlayClickListener implements View.OnClickListener {

    final InstantActionSelectionView view;

    OverlayClickListener(InstantActionSelectionView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        InstantActionSelectionView.overlayVisible = !InstantActionSelectionView.overlayVisible;
        view.animateOverlay(true);
        if (view.selectionModeCallback != null) {
            view.selectionModeCallback.toggleMenuOpened(InstantActionSelectionView.overlayVisible);
        }
        view.notifyOverlayRecyclerOverlay();
    }
}
