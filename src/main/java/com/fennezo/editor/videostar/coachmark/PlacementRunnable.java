/*
 * Gives a coach mark shown by showOnAnchor its final place once its content has been laid out. It
 * reads the real content size into the shared one-element arrays, then dismisses the popup.
 * Dismissal comes first because PopupWindow.showAtLocation does nothing while the popup is
 * showing. From the anchor's screen rectangle and the mark's arrowMargin it computes x and y for
 * the position code, and re-shows the popup through showAt. It then restores content alpha to 1.
 */
package com.fennezo.editor.videostar.coachmark;

import android.graphics.Rect;
import android.view.View;

import com.fennezo.editor.videostar.R;

class PlacementRunnable implements Runnable {
    final CoachMark coachMark;
    final int[] heights;
    final int[] widths;
    final int[] xs;
    final Rect anchorRect;
    final int[] ys;
    final int arrowSize;
    final int[] offsets;

    PlacementRunnable(CoachMark coachMark, int[] heights, int[] widths, int[] xs, Rect anchorRect, int[] ys, int arrowSize, int[] offsets) {
        this.coachMark = coachMark;
        this.heights = heights;
        this.widths = widths;
        this.xs = xs;
        this.anchorRect = anchorRect;
        this.ys = ys;
        this.arrowSize = arrowSize;
        this.offsets = offsets;
    }

    @Override
    public void run() {
        try {
            // Above-anchor cases set y so the popup's bottom is half an arrow below the anchor
            // top; below-anchor cases put its top half an arrow above the anchor bottom.
            switch (coachMark.position) {
                case 5:
                    heights[0] = coachMark.contentView.getHeight();
                    widths[0] = coachMark.contentView.getWidth();
                    coachMark.dismiss();
                    // Centres the popup on the anchor: anchor centre 250 and content 300 wide give
                    // x 100.
                    xs[0] = anchorRect.centerX() - widths[0] / 2;
                    ys[0] = (int) (anchorRect.top - heights[0] + arrowSize * 0.5);
                    coachMark.showAt(xs[0], ys[0]);
                    break;
                case 6:
                    heights[0] = coachMark.contentView.getHeight();
                    widths[0] = coachMark.contentView.getWidth();
                    coachMark.dismiss();
                    xs[0] = anchorRect.centerX() - widths[0] / 2;
                    ys[0] = (int) (anchorRect.bottom - arrowSize * .5);
                    coachMark.showAt(xs[0], ys[0]);
                    break;
                case 2: {
                    heights[0] = coachMark.contentView.getHeight();
                    widths[0] = coachMark.contentView.getWidth();
                    coachMark.dismiss();
                    // The popup's right edge lands arrowMargin past the anchor centre, where the
                    // right-aligned arrow sits. Example: left 200, anchor width 100, content 300,
                    // arrowMargin 40: x = 200 - 300 + 50 + 40 = -10. The right edge is at 290, and
                    // the arrow centre is at 290 - 40 = 250, the anchor centre.
                    xs[0] = anchorRect.left - widths[0] + anchorRect.width() / 2 + coachMark.arrowMargin;
                    ys[0] = (int) (anchorRect.bottom - arrowSize * .5);
                    coachMark.showAt(xs[0], ys[0]);
                    break;
                }
                case 1:
                    heights[0] = coachMark.contentView.getHeight();
                    widths[0] = coachMark.contentView.getWidth();
                    coachMark.dismiss();
                    xs[0] = anchorRect.left - widths[0] + anchorRect.width() / 2 + coachMark.arrowMargin;

                    // Example: anchor top 600, content height 120, arrow 30: y = 600 - 120 + 15 =
                    // 495.
                    ys[0] = (int) (anchorRect.top - heights[0] + arrowSize * 0.5);
                    coachMark.showAt(xs[0], ys[0]);
                    break;
                case 4:
                    heights[0] = coachMark.contentView.getHeight();
                    widths[0] = coachMark.contentView.getWidth();
                    coachMark.dismiss();
                    // The popup's left edge lands arrowMargin before the anchor centre, so the
                    // left-aligned arrow's centre falls on it: centre 250 and arrowMargin 40 give
                    // x 210.
                    xs[0] = anchorRect.right - anchorRect.width() / 2
                            - coachMark.arrowMargin;
                    ys[0] = (int) (anchorRect.bottom - arrowSize * .5);
                    coachMark.showAt(xs[0], ys[0]);

                    break;
                case 3:
                    heights[0] = coachMark.contentView.getHeight();
                    widths[0] = coachMark.contentView.getWidth();
                    coachMark.dismiss();
                    xs[0] = anchorRect.right - anchorRect.width() / 2
                            - coachMark.arrowMargin;
                    ys[0] = (int) (anchorRect.top - heights[0] + arrowSize * 0.5);
                    coachMark.showAt(xs[0], ys[0]);
                    break;
                case 7:
                    heights[0] = coachMark.contentView.getHeight();
                    widths[0] = coachMark.contentView.getWidth();
                    coachMark.dismiss();
                    // Positions the popup to the left of the anchor, separated by the
                    // coachMarkNormalPadding dimension and centred vertically on it.
                    xs[0] = (int) (anchorRect.left - widths[0] - coachMark.context.getResources().getDimension(R.dimen.coachMarkNormalPadding));
                    ys[0] = (int) (anchorRect.centerY() - heights[0] * 0.5);
                    coachMark.showAt(xs[0], ys[0]);
                    break;
                case 8:
                    heights[0] = coachMark.contentView.getHeight();
                    widths[0] = coachMark.contentView.getWidth();
                    coachMark.dismiss();

                    // Positions the popup to the right of the anchor, 10 px away and centred
                    // vertically on it.
                    xs[0] = anchorRect.right + 10;
                    ys[0] = (int) (anchorRect.centerY() - heights[0] * 0.5);
                    coachMark.showAt(xs[0], ys[0]);
                    break;
                case 9:
                    heights[0] = coachMark.contentView.getHeight();
                    widths[0] = coachMark.contentView.getWidth();
                    coachMark.dismiss();
                    xs[0] = anchorRect.left - widths[0] - 10;
                    ys[0] = anchorRect.centerY() - heights[0] / 2;
                    // Resets the text to start alignment before re-showing, after the size was
                    // read.
                    coachMark.textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                    coachMark.textView.setText(coachMark.textView.getText());
                    coachMark.showAt(xs[0], ys[0]);
                    break;
                case 10:
                    // Here the alignment is reset before the size is read, so the stored size
                    // already reflects it.
                    coachMark.textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                    coachMark.textView.setText(coachMark.textView.getText());
                    heights[0] = coachMark.contentView.getHeight();
                    widths[0] = coachMark.contentView.getWidth();
                    coachMark.dismiss();
                    xs[0] = anchorRect.right + 10;
                    ys[0] = anchorRect.centerY() - heights[0] / 2;
                    coachMark.showAt(xs[0], ys[0]);
                    break;
            }
            // Reveals the popup that showOnAnchor first showed transparent; for an unlisted
            // position it is revealed at (0,0).
            coachMark.contentView.setAlpha(1);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();

        }


    }


}
