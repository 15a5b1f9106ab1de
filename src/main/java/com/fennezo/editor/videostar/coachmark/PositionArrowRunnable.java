/*
 * Places a CoachMark above its anchor. It records the laid-out content size, dismisses the mark,
 * computes left and top, and shows the mark again at that spot. The results are written into
 * one-element arrays so the creator can read them afterwards.
 */
package com.fennezo.editor.videostar.coachmark;

import android.graphics.Rect;

class PositionArrowRunnable implements Runnable {
    final CoachMark owner;
    final int[] heightOut;
    final int[] widthOut;
    final float percent;
    final int[] leftOut;
    final Rect anchorRect;
    final int offset;
    final int[] topOut;

    PositionArrowRunnable(CoachMark owner, int[] heightOut, int[] widthOut, float percent, int[] leftOut, Rect anchorRect, int offset, int[] topOut) {
        this.owner = owner;
        this.heightOut = heightOut;
        this.widthOut = widthOut;
        this.percent = percent;
        this.leftOut = leftOut;
        this.anchorRect = anchorRect;
        this.offset = offset;
        this.topOut = topOut;
    }

    @Override
    public void run() {
        this.heightOut[0] = this.owner.contentView.getHeight();
        this.widthOut[0] = this.owner.contentView.getWidth();
        this.owner.dismiss();
        if (percent == 0) {
            // With percent 0, clipItemMargin is not added back. Example for the else branch: left
            // 100, width 500, clipItemMargin 20, percent 50, offset 40, arrowMargin 10 and arrow
            // size 15 give 100 + 240 - 20 - 10 + 20 + 15 = 345.
            this.leftOut[0] = (int) (this.anchorRect.left + (this.anchorRect.width() - this.owner.clipItemMargin) * this.percent / 100 - (this.offset / 2) - this.owner.arrowMargin + owner.getArrowSize());
        } else {
            this.leftOut[0] = (int) (this.anchorRect.left + (this.anchorRect.width() - this.owner.clipItemMargin) * this.percent / 100 - (this.offset / 2) - this.owner.arrowMargin + this.owner.clipItemMargin + owner.getArrowSize());
        }
        // This puts the popup's bottom half an offset below the anchor's top; for example, top
        // 800, height 200 and offset 40 give 620.
        this.topOut[0] = (int) (this.anchorRect.top - this.heightOut[0] + this.offset * 0.5);
        this.owner.showAtLocation(this.owner.anchorView, this.leftOut[0], this.topOut[0]);
    }
}
