/*
 * Posted by showOnAnchor when autoDismiss is set. After delayMillis it calls dismissAndCount, then
 * calls the listener itself with the mark's current id and extra.
 */
package com.fennezo.editor.videostar.coachmark;

class DismissNotifyRunnable implements Runnable {
    @Override
    public void run() {
        coachMark.dismissAndCount();
        if (coachMark.listener != null) {
            coachMark.listener.coachMarkDidDisappeared(coachMark.context, coachMark.coachMarkId, coachMark.extra);

        }

    }

    final CoachMark coachMark;

    DismissNotifyRunnable(CoachMark coachMark) {
        this.coachMark = coachMark;
    }
}
