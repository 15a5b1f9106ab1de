/*
 * Forces the capture surface view to redraw. It clears the view's will-not-draw flag so onDraw
 * runs, then invalidates it; it does nothing when there is no view.
 */
package com.fennezo.editor.videostar_framework.capture;

class RedrawTask implements Runnable {
    final VideoCaptureRenderer renderer;

    RedrawTask(VideoCaptureRenderer parent) {
        this.renderer = parent;
    }

    @Override
    public void run() {
        if(renderer.surfaceView != null) {
            renderer.surfaceView.setWillNotDraw(false);
            renderer.surfaceView.invalidate();
        }
    }
}
