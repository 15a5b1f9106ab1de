package com.fennezo.editor.videostar.opengl;

/**
 * End action of the grid's fade-in: lets LivePreviewTextureView draw its cells again after
 * fadeOut stopped them.
 */
class ResetTextureFlagTask implements Runnable {

    private final LivePreviewTextureView view;

    ResetTextureFlagTask(LivePreviewTextureView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.skipDraw = false;
    }
}
