/*
 * Posted by showPercentOn to call dismissAndCount after delayMillis, ending the showing if it is
 * still visible.
 */
package com.fennezo.editor.videostar.coachmark;

class DismissTimerRunnable implements Runnable {
    @Override
    public void run() {
        coachMark.dismissAndCount();
    }

    final CoachMark coachMark;

    DismissTimerRunnable(CoachMark coachMark) {
        this.coachMark = coachMark;
    }
}
