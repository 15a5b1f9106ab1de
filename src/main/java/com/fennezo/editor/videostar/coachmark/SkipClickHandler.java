/*
 * Skip button handler: when the overlay has a skip callback, it notifies that callback and stores
 * true under coachMarkOverlayIdentifier.
 */
package com.fennezo.editor.videostar.coachmark;

import android.view.View;

import com.fennezo.editor.videostar.effects.AppUtils;

class SkipClickHandler implements View.OnClickListener {
    final CoachMarkView overlay;

    SkipClickHandler(CoachMarkView overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onClick(View v) {
        if (overlay.overlayInterface != null) {
            overlay.overlayInterface.skipCoachMarkOverlay();
            // apply writes asynchronously; from then on, CoachMarkEligibility.shouldShowCoachMarks
            // returns false.
            AppUtils.getPreferences(overlay.context.getApplicationContext())
                    .edit()
                    .putBoolean(CoachMarkKeys.coachMarkOverlayIdentifier, true)
                    .apply();
        }
    }
}
