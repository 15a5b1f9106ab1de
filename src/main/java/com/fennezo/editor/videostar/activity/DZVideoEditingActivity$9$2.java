/*
 * Runs 3.5 s after the first coach-mark setup: it starts the coach mark and stores the
 * CoachMarkThemeAnimation flag, so later runs of the outer task start it at once.
 */
package com.fennezo.editor.videostar.activity;

class DZVideoEditingActivity$9$2 implements Runnable {
    final DZVideoEditingActivity$9 outer;

    DZVideoEditingActivity$9$2(final DZVideoEditingActivity$9 outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        if (this.outer.acti.mRootView != null) {
            this.outer.acti.mRootView.c();
        }
        this.outer.acti.startCoachMark();
        this.outer.acti.mSharedPreferences.edit().putBoolean("CoachMarkThemeAnimation", true).apply();
        this.outer.acti.coachMarkHandler1 = null;
    }
}
