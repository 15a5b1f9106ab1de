package com.fennezo.editor.videostar.activity;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.coachmark.ArrowStyle;

/**
 * Moves the coach mark to the action mode's continue button once a clip is selected.
 */
class LibraryActivity$6 implements Runnable {
    final LibraryActivity activity;

    LibraryActivity$6(LibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.coachMarkOverlay != null && activity.mGalleryEdit != null) {
            activity.coachMarkOverlay.show(300, activity.mGalleryEdit, true,
                    activity.getString(R.string.onboarding_library_continue), ArrowStyle.TOP_LEFT, 1.0f);
        }
    }
}
