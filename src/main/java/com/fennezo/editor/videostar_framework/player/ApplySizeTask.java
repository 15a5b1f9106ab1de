/*
 * Runs on the UI thread after applyOrientation posts it to the root view, reading that view's
 * laid-out width and height and passing them with the rotation flag to the engine, unless the
 * engine is already released.
 */
package com.fennezo.editor.videostar_framework.player;

class ApplySizeTask implements Runnable {
    final CameraPreviewFragment fragment;
    final boolean landscape;

    ApplySizeTask(CameraPreviewFragment owner, boolean landscape) {
        fragment = owner;
        this.landscape = landscape;
    }

    @Override
    public void run() {
        final int width = fragment.rootView.getWidth();
        final int height = fragment.rootView.getHeight();
        if (fragment.engine != null) {
            fragment.engine.setViewSize(width, height, landscape);
        }
    }
}
