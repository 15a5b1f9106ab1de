/*
 * Deferred show of a CoachMark on its anchor that marks the mark visible only if showing succeeds.
 */
package com.fennezo.editor.videostar.coachmark;

import android.view.View;
import android.view.WindowManager;

class ShowOverlayRunnable implements Runnable {
    final CoachMark owner;
    final View anchorView;

    ShowOverlayRunnable(CoachMark owner, View anchorView) {
        this.owner = owner;
        this.anchorView = anchorView;
    }

    @Override
    public void run() {
        try {
            owner.showOnAnchor(this.anchorView);
            owner.visible = true;
        } catch (WindowManager.BadTokenException exception) {
            exception.printStackTrace();
        }
    }
}
