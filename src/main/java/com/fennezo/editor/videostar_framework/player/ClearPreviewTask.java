/*
 * Runs on the UI thread when the engine reports ready, setting the surface view's background to 0
 * (transparent) and redrawing it, or logging a warning if the view is gone.
 */
package com.fennezo.editor.videostar_framework.player;

import android.util.Log;

class ClearPreviewTask implements Runnable {
    final PreviewStateListener owner;

    ClearPreviewTask(PreviewStateListener listener) {
        owner = listener;
    }

    @Override
    public void run() {
        if (owner.fragment.surfaceView != null) {
            owner.fragment.surfaceView.setBackgroundColor(0);
            owner.fragment.surfaceView.invalidate();
        } else {
            Log.w(CameraPreviewFragment.TAG, "No SurfaceView");
        }
    }
}
