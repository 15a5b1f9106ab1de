/*
 * Waits for the first global layout in which the fragment's root view has a nonzero width and
 * height, then calls applyOrientation once and unregisters itself; zero-size passes are ignored.
 */
package com.fennezo.editor.videostar_framework.player;

import android.view.ViewTreeObserver;

class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final CameraPreviewFragment fragment;

    LayoutReadyListener(CameraPreviewFragment owner) {
        fragment = owner;
    }

    @Override
    public void onGlobalLayout() {
        if (fragment.rootView != null && fragment.rootView.getWidth() > 0 && fragment.rootView.getHeight() > 0) {
            fragment.applyOrientation();
            fragment.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
