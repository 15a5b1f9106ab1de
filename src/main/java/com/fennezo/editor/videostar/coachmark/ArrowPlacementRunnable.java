/*
 * Moves a coach mark that showWithOffset first showed at (0,0) with zero alpha. Once the content
 * has been laid out, it records the real content height and width into the shared one-element
 * arrays and hides the popup. It then computes an x at percent of the anchor's width and a y just
 * above or below the anchor, and shows the popup again there. Last, it sets content alpha back to
 * 1 so the placed popup becomes visible.
 */
package com.fennezo.editor.videostar.coachmark;

import android.graphics.Rect;
import android.view.View;

class ArrowPlacementRunnable implements Runnable {
    final CoachMark coachMark;
    final int[] heights;
    final int[] widths;
    final int[] xs;
    final Rect anchorRect;
    final float percent;
    final int[] ys;
    final int arrowSize;
    final View anchorView;

    ArrowPlacementRunnable(CoachMark coachMark, int[] heights, int[] widths, int[] xs, Rect anchorRect, float percent, int[] ys, int arrowSize, View anchorView) {
        this.coachMark = coachMark;
        this.heights = heights;
        this.widths = widths;
        this.xs = xs;
        this.anchorRect = anchorRect;
        this.percent = percent;
        this.ys = ys;
        this.arrowSize = arrowSize;
        this.anchorView = anchorView;
    }

    @Override
    public void run() {
        // Only positions 1 to 6 are re-placed; any other position leaves the popup where
        // showWithOffset put it, though alpha still returns to 1.
        switch (coachMark.position) {
            case 5:
            case 3:
            case 1:
                heights[0] = coachMark.contentView.getHeight();
                widths[0] = coachMark.contentView.getWidth();
                coachMark.dismiss();

                // getArrowSize() / 2 is integer division. Example: anchor left 100 and width 400,
                // percent 25, density 2 so the arrow is 30 px: x = 100 + 100 - 15 - 15 = 170.
                xs[0] = (int) (anchorRect.left + anchorRect.width() * percent / 100f - coachMark.getArrowSize() / 2 - 15f);
                // The popup's bottom ends half an arrow below the anchor top, so the arrow
                // overlaps the anchor: top 500, height 120, arrow 30 gives y 395.
                ys[0] = (int) (anchorRect.top - heights[0] + arrowSize * 0.5);
               coachMark.showAtLocation(anchorView, xs[0], ys[0]);
                break;
            case 4:
            case 2:
            case 6:
                heights[0] = coachMark.contentView.getHeight();
                widths[0] = coachMark.contentView.getWidth();
                coachMark.dismiss();
                xs[0] = (int) (anchorRect.left + anchorRect.width() * percent / 100f - coachMark.getArrowSize() / 2 - 15f);
                // The popup's top edge sits half an arrow above the anchor bottom.
                ys[0] = (int) (anchorRect.bottom - arrowSize * .5);
                coachMark.showAtLocation(anchorView, xs[0], ys[0]);
                break;
        }
        coachMark.contentView.setAlpha(1);

    }
}
