package com.fennezo.editor.videostar.customui;

/**
 * Posted when the list is handed to InstantActionSelectionView: puts the list at its start beside
 * the buttons, the landscape start when the view is turned.
 */
class InitialScrollRunnable implements Runnable {

    final InstantActionSelectionView view;

    InitialScrollRunnable(InstantActionSelectionView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (view.angle == 90 || view.angle == 270) {
            view.recyclerView.setX(view.listStartXLand);
        } else {
            view.recyclerView.setX(view.listStartX);
        }
    }
}
