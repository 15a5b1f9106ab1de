/*
 * Turns keep-screen-on on from the UI thread once the fragment's player is set up.
 */
package com.fennezo.editor.videostar_framework.player;

class KeepScreenOnRunnable implements Runnable {
    final EffectsPlayerFragment fragment;

    KeepScreenOnRunnable(EffectsPlayerFragment hostFragment) {
        fragment = hostFragment;
    }

    @Override
    public void run() {
        // onDestroy may clear the view before this runs.
        if (fragment.surfaceView != null) {
            fragment.surfaceView.setKeepScreenOn(true);
        }
    }
}
