/*
 * Turns the engine's ready and release events into ClearPreviewTask and RestorePreviewTask, posted
 * through postToUi so they run on the UI thread and are dropped while detached.
 */
package com.fennezo.editor.videostar_framework.player;

import com.fennezo.editor.videostar_framework.capture.PlaybackListener;

class PreviewStateListener implements PlaybackListener {
    final CameraPreviewFragment fragment;

    PreviewStateListener(CameraPreviewFragment owner) {
        fragment = owner;
    }

    @Override
    public void onReady() {
        fragment.postToUi(new ClearPreviewTask(this));
    }

    @Override
    public void onRelease() {
        fragment.postToUi(new RestorePreviewTask(this));
    }
}
