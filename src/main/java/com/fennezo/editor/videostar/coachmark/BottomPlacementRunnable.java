/*
 * Posted by showPercentOn for positions 2, 4 and 6. Once the content is laid out, it records the
 * content's size, hides the popup and shows it again just below the anchor.
 */
package com.fennezo.editor.videostar.coachmark;

import android.graphics.Rect;

class BottomPlacementRunnable implements Runnable {
    final CoachMark coachMark;
    final int[] heights;
    final int[] widths;
    final int[] xs;
    final Rect anchorRect;
    final float percent;
    final int arrowSize;
    final int[] ys;

    BottomPlacementRunnable(CoachMark coachMark, int[] heights, int[] widths, int[] xs, Rect anchorRect, float percent, int arrowSize, int[] ys) {
        this.coachMark = coachMark;
        this.heights = heights;
        this.widths = widths;
        this.xs = xs;
        this.anchorRect = anchorRect;
        this.percent = percent;
        this.arrowSize = arrowSize;
        this.ys = ys;
    }

    @Override
    public void run() {
        heights[0] = coachMark.contentView.getHeight();
        widths[0] = coachMark.contentView.getWidth();
        coachMark.dismiss();
        // With the arrowMargin set by showPercentOn, the percent terms cancel: anchor left 100,
        // width 400, percent 25 and arrow 30 give arrowMargin 115, so x = 100 + 100 - 15 - 115 =
        // 70.
        xs[0] = (int) (anchorRect.left + anchorRect.width() * percent / 100f - arrowSize / 2 - coachMark.arrowMargin);
        ys[0] = (int) (anchorRect.bottom - arrowSize * .5);
        coachMark.showAtLocation(coachMark.anchorView, xs[0], ys[0]);

    }


}
