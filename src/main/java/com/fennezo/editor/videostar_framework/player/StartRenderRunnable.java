/*
 * Starts the fragment's rendering after the GL surface has been fitted.
 */
package com.fennezo.editor.videostar_framework.player;

class StartRenderRunnable implements Runnable {
    final EffectsPlayerFragment fragment;

    StartRenderRunnable(EffectsPlayerFragment hostFragment) {
        fragment = hostFragment;
    }

    @Override
    public void run() {
        // Either reference may be gone by the time this delayed task runs, for example after
        // onDestroy.
        if (fragment.player != null && fragment.surfaceView != null)
            fragment.startRendering();
    }
}
