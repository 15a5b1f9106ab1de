/*
 * Deferred show that displays the CoachMark through showWithOffset with the given visibility value
 * and then marks it visible.
 */
package com.fennezo.editor.videostar.coachmark;

import android.view.View;

class ShowOverlayAtRunnable implements Runnable {
    final CoachMark owner;
    final View anchorView;
    final int visibility;

    ShowOverlayAtRunnable(CoachMark owner, View anchorView, int visibility) {
        this.owner = owner;
        this.anchorView = anchorView;
        this.visibility = visibility;
    }

    @Override
    public void run() {
        owner.showWithOffset(this.anchorView, this.visibility);
        owner.visible = true;
    }
}
