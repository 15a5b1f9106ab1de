package com.fennezo.editor.videostar.activity;

import android.view.Gravity;
import android.view.View;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.coachmark.ArrowStyle;

/**
 * Back on the library with the tutorial unfinished, the coach mark points at the first My Videos
 * clip again, shown anew if it had been dismissed.
 */
class LibraryActivity$7 implements Runnable {
    final LibraryActivity activity;

    LibraryActivity$7(LibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        View firstVideo = (activity.mMyVideosFragment == null || activity.mMyVideosFragment.mRecyclerView == null)
                ? null : activity.mMyVideosFragment.mRecyclerView.getChildAt(0);
        if (firstVideo == null || activity.coachMarkOverlay == null || activity.isFinishing()) {
            return;
        }
        if (!activity.coachMarkOverlay.isShowing()) {
            activity.coachMarkOverlay.showAtLocation(activity.mRootLayout, Gravity.NO_GRAVITY, 0, 0);
        }
        activity.coachMarkOverlay.show(300, firstVideo, true,
                activity.getString(R.string.onboarding_library_select), ArrowStyle.BOTTOM_TEXT_LEFT, 1.0f);
        activity.isCoachMarkActive = true;
    }
}
