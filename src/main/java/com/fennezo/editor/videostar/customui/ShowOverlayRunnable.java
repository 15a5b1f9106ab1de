package com.fennezo.editor.videostar.customui;

import android.view.View;

/**
 * Lays the overlay over the effect list and fades it in over initFadeDuration.
 */
class ShowOverlayRunnable implements Runnable {

    final InstantActionSelectionView view;

    ShowOverlayRunnable(InstantActionSelectionView view) {
        this.view = view;
    }

    @Override
    public void run() {
        View overlay = view.recyclerViewOverlay;
        if (overlay == null) {
            return;
        }
        if (view.recyclerView != null) {
            overlay.setX(view.recyclerView.getX());
        }
        overlay.setAlpha(0f);
        overlay.animate().alpha(1f).setDuration(view.initFadeDuration).start();
    }
}
