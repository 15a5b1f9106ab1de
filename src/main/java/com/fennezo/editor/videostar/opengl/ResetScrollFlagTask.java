package com.fennezo.editor.videostar.opengl;

/**
 * End action of the tiles' fade-in: lets LivePreviewScrollableView draw its tiles again.
 */
class ResetScrollFlagTask implements Runnable {

    private final LivePreviewScrollableView view;

    ResetScrollFlagTask(LivePreviewScrollableView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.notReady = false;
    }
}
