/*
 * Runs one frame of a CoachMarkView reveal animation by writing straight into the overlay's
 * fields; progress is the time elapsed since animationStartTime divided by animationDuration.
 */
package com.fennezo.editor.videostar.coachmark;

class AnimationTicker implements Runnable {
    final CoachMarkView overlay;

    AnimationTicker(CoachMarkView overlay) {
        this.overlay = overlay;
    }

    @Override
    public void run() {
        // The previous frame's progress becomes scaleFactor before progress is recomputed.
        this.overlay.scaleFactor = overlay.animationProgress;
        this.overlay.animationProgress = (System.currentTimeMillis() - this.overlay.animationStartTime) / this.overlay.animationDuration;
        if (this.overlay.animationProgress < 1) {
            this.overlay.animateStep(this.overlay.easedValue((float) this.overlay.animationProgress, 0, 1, (int) this.overlay.animationDuration));
        } else {
            // At or past the end, progress is pinned to exactly 1 and initialized is set so that
            // OverlayClickHandler accepts taps; the end bounds and radius then become the new
            // start values.
            this.overlay.animationProgress = 1;
            this.overlay.initialized = true;
            this.overlay.animateStep((float) this.overlay.animationProgress);
            this.overlay.targetBounds = this.overlay.endBounds;
            this.overlay.startRadius = this.overlay.targetRadius;
            this.overlay.positionOverlayButton();
        }
    }
}
