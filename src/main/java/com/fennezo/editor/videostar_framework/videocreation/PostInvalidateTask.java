/*
 * Runnable that invalidates one CameraSurfaceView; setGridBounds posts it.
 */
package com.fennezo.editor.videostar_framework.videocreation;

class PostInvalidateTask implements Runnable {
    final CameraSurfaceView view;

    PostInvalidateTask(CameraSurfaceView view) {
        this.view = view;
    }
    @Override
    public void run() {
        view.invalidate();
    }
}
