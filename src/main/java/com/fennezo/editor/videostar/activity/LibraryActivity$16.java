package com.fennezo.editor.videostar.activity;

import android.animation.Animator;
import android.view.View;

/**
 * Ends the circular reveal: an opening reveal builds the library's views, a closing one leaves
 * the screen.
 */
class LibraryActivity$16 implements Animator.AnimatorListener {
    final LibraryActivity activity;
    final boolean isEnter;

    LibraryActivity$16(LibraryActivity activity, boolean isEnter) {
        this.activity = activity;
        this.isEnter = isEnter;
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // The listener is dropped so this reveal cannot call back again.
        animator.removeAllListeners();
        activity.circularReveal = null;
        if (isEnter) {
            activity.initViews();
        } else {
            activity.mRootLayout.setVisibility(View.INVISIBLE);
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}
