/*
 * Click listener that showPercentOn sets on the content; tapping the tooltip calls
 * dismissAndCount, which counts, hides and notifies.
 */
package com.fennezo.editor.videostar.coachmark;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final CoachMark coachMark;

    DismissClickListener(CoachMark coachMark) {
        this.coachMark = coachMark;
    }

    @Override
    public void onClick(View v) {
        coachMark.dismissAndCount();
    }
}
