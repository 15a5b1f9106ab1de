package com.fennezo.editor.videostar.activity;

/**
 * First step of the first-run theme hint, posted by DZVideoEditingActivity$9 at 2.5 s: the panes
 * are placed again for the current size, so the theme pane peeks in from its resting place when
 * DZVideoEditingActivity$9$2 runs one second later.
 */
class DZVideoEditingActivity$9$1 implements Runnable {
    final DZVideoEditingActivity$9 outer;

    DZVideoEditingActivity$9$1(final DZVideoEditingActivity$9 outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        if (this.outer.acti.mRootView != null) {
            this.outer.acti.mRootView.refreshLayout();
        }
        this.outer.acti.coachMarkHandler = null;
    }
}
