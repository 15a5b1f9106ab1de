/*
 * Starts the coach mark. Once CoachMarkThemeAnimation is set, it starts right away. Otherwise it
 * hides the animation and progress layouts and posts two delayed tasks on new handlers; the later
 * task starts the coach mark and sets the flag.
 */
package com.fennezo.editor.videostar.activity;

import android.os.Handler;
import android.view.View;

class DZVideoEditingActivity$9 implements Runnable {
    final DZVideoEditingActivity acti;

    DZVideoEditingActivity$9(final DZVideoEditingActivity activity) {
        this.acti = activity;
    }

    @Override
    public void run() {
        if (this.acti.mSharedPreferences.getBoolean("CoachMarkThemeAnimation", false)) {
            this.acti.startCoachMark();
        }
        else {
            this.acti.mAnimLayout.setVisibility(View.GONE);
            this.acti.mProgressLayout.setVisibility(View.GONE);
            // Both handlers use the calling thread's looper, so the 2500 ms task runs before the
            // 3500 ms one.
            this.acti.coachMarkHandler = new Handler();
            this.acti.coachMarkRunnable = new DZVideoEditingActivity$9$1(this);
            this.acti.coachMarkHandler.postDelayed(this.acti.coachMarkRunnable, 2500L);
            this.acti.coachMarkHandler1 = new Handler();
            this.acti.coachMarkRunnable1 = new DZVideoEditingActivity$9$2(this);
            this.acti.coachMarkHandler1.postDelayed(this.acti.coachMarkRunnable1, 3500L);
        }
    }
}
