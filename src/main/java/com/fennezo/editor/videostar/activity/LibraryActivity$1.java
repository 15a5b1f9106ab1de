package com.fennezo.editor.videostar.activity;

import android.view.ViewTreeObserver;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.effects.AppUtils;

/**
 * Starts the opening reveal once the root has its size, on the first layout pass only.
 */
class LibraryActivity$1 implements ViewTreeObserver.OnGlobalLayoutListener {
    final LibraryActivity activity;

    LibraryActivity$1(LibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        activity.mRootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        activity.mRootLayout.setBackgroundColor(AppUtils.resolveColor(activity, R.color.white));
        activity.circularRevealActivity(true);
    }
}
