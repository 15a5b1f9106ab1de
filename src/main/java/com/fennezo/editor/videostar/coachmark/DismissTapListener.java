/*
 * Click listener that showOnAnchor sets on the content; a tap calls dismissAndCount, which counts,
 * hides and notifies.
 */
package com.fennezo.editor.videostar.coachmark;

import android.view.View;

class DismissTapListener implements View.OnClickListener {
    final CoachMark coachMark;

    DismissTapListener(CoachMark coachMark) {
        this.coachMark = coachMark;
    }

    @Override
    public void onClick(View v) {
        coachMark.dismissAndCount();
    }
}
