/*
 * Posted by showWithOffset to call dismissAndCount after delayMillis, counting and hiding the
 * mark.
 */
package com.fennezo.editor.videostar.coachmark;

class DismissDelayRunnable implements Runnable {
    @Override
    public void run() {
        coachMark.dismissAndCount();
    }

    final CoachMark coachMark;

    DismissDelayRunnable(CoachMark coachMark) {
        this.coachMark = coachMark;
    }
}
