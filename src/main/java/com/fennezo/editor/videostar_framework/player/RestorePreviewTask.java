/*
 * Runs on the UI thread after the engine releases, putting the fragment's backgroundColor back on
 * the surface view that ClearPreviewTask cleared; a missing view is skipped without logging.
 */
package com.fennezo.editor.videostar_framework.player;

class RestorePreviewTask implements Runnable {
    final PreviewStateListener owner;

    RestorePreviewTask(PreviewStateListener listener) {
        owner = listener;
    }

    @Override
    public void run() {
        if (owner.fragment.surfaceView != null) {
            owner.fragment.surfaceView.setBackgroundColor(owner.fragment.backgroundColor);
            owner.fragment.surfaceView.invalidate();
        }
    }
}
