package com.fennezo.editor.videostar.activity;

import android.view.Gravity;
import android.view.View;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.coachmark.CoachMarkPopup;

/**
 * Shows the library's first coach mark on the first My Videos clip, once the pager has laid the
 * list out. Tapping the highlight taps the clip.
 */
class LibraryActivity$5 implements Runnable {
    final LibraryActivity activity;

    LibraryActivity$5(LibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        View firstVideo = (activity.mMyVideosFragment == null || activity.mMyVideosFragment.mRecyclerView == null)
                ? null : activity.mMyVideosFragment.mRecyclerView.getChildAt(0);
        if (firstVideo == null || activity.coachMarkOverlay != null || activity.isFinishing()) {
            return;
        }
        activity.coachMarkOverlay = new CoachMarkPopup(activity, firstVideo, null, false,
                activity.getString(R.string.onboarding_library_select));
        activity.coachMarkOverlay.setSkipListener(activity);
        activity.coachMarkOverlay.showAtLocation(activity.mRootLayout, Gravity.NO_GRAVITY, 0, 0);
        activity.isCoachMarkActive = true;
    }
}
