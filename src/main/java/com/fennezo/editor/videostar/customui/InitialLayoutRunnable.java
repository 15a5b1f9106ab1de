package com.fennezo.editor.videostar.customui;

/**
 * Posted by InstantActionSelectionView's constructor: places the buttons once the view has its
 * size.
 */
class InitialLayoutRunnable implements Runnable {

    final InstantActionSelectionView view;

    InitialLayoutRunnable(InstantActionSelectionView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.layoutButtons();
    }
}
