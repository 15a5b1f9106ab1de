/*
 * Pinch listener. During a pinch it marks the root view as scaling and locked and sets
 * mBlockTouch. When the fragment's c() check passes, it maps the scale factor onto the fragment's
 * zoom-ratio list and hands the chosen index back through c(int).
 */
package com.fennezo.editor.videostar.activity;

import android.view.ScaleGestureDetector;

import java.util.ArrayList;

class DZVideoEditingActivity$ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    private static final boolean VERBOSE = false;
    final DZVideoEditingActivity activity;

    DZVideoEditingActivity$ScaleListener(final DZVideoEditingActivity activity) {
        this.activity = activity;
    }

    public boolean onScale(final ScaleGestureDetector scaleGestureDetector) {
        final float scaleFactor = scaleGestureDetector.getScaleFactor();
        this.activity.mRootView.setScale(true);
        this.activity.mRootView.setLockLayout(true);
        this.activity.mBlockTouch = true;
        if (this.activity.mLiveVideoCaptureFragment.c()) {
            final ArrayList<Integer> zoomRatios = this.activity.mLiveVideoCaptureFragment.d();
            final int currentIndex = this.activity.mLiveVideoCaptureFragment.a();
            // Ratios are integers scaled by 100: a ratio of 150 at currentIndex with a factor of
            // 1.2 gives a target of 1.8.
            final float targetZoom = zoomRatios.get(currentIndex) / 100.0f * scaleFactor;
            int zoomIndex = this.activity.mLiveVideoCaptureFragment.b();
            // Step to the nearest supported zoom ratio in the direction of the gesture.
            findZoom: {
                // Any target at or below 1.0 snaps to index 0.
                if (targetZoom <= 1.0f) {
                    zoomIndex = 0;
                }
                else if (!(targetZoom >= zoomRatios.get(zoomIndex) / 100.0f)) {
                    if (scaleFactor > 1.0f) {
                        // For zooming in, stop at the first ratio reaching the target: with ratios
                        // 100, 150, 200 and a target of 1.8, this stops at index 2.
                        for (zoomIndex = currentIndex; zoomIndex < zoomRatios.size(); zoomIndex++) {
                            if (zoomRatios.get(zoomIndex) / 100.0f >= targetZoom) {
                                break findZoom;
                            }
                        }
                    }
                    else {
                        for (zoomIndex = currentIndex; zoomIndex >= 0; zoomIndex--) {
                            if (zoomRatios.get(zoomIndex) / 100.0f <= targetZoom) {
                                break findZoom;
                            }
                        }
                    }
                    // Reached only when a loop runs past the list end, where zoomIndex would be
                    // size or -1.
                    zoomIndex = currentIndex;
                }
            }
            this.activity.mLiveVideoCaptureFragment.c(zoomIndex);
        }
        // Returning true marks the event as handled, so the next scale factor is measured from
        // this event.
        return true;
    }

    public boolean onScaleBegin(final ScaleGestureDetector scaleGestureDetector) {
        this.activity.mRootView.a();
        return true;
    }

    public void onScaleEnd(final ScaleGestureDetector scaleGestureDetector) {
        this.activity.mRootView.setScale(false);
        // While recording, the layout stays locked.
        if (!this.activity.isRecording) {
            this.activity.mRootView.setLockLayout(false);
        }
    }
}
