/*
 * Forwards a tap on the overlay to the anchor, but only once the reveal animation has finished.
 */
package com.fennezo.editor.videostar.coachmark;

import android.view.View;

class OverlayClickHandler implements View.OnClickListener {
    final CoachMarkView overlay;

    OverlayClickHandler(CoachMarkView overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onClick(View v) {
        // AnimationTicker sets initialized at the end of the animation; clearing it here makes
        // later taps do nothing until it is set again.
        if (this.overlay.initialized) {
            this.overlay.initialized = false;
            if (this.overlay.overlayClickListener == null) {
                this.overlay.anchorView.callOnClick();
            } else {
                this.overlay.overlayClickListener.onClick(this.overlay.anchorView);
            }
        }
    }
}
