package com.fennezo.editor.videostar.videocreation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class AspectFrameLayout extends FrameLayout {

    private static final String logTag = AspectFrameLayout.class.getSimpleName()+"-AFL";
    /**
     * -1 means no ratio is set. onMeasure leaves the specs alone whenever this is not positive, so
     * 0 acts the same.
     */
    private double aspectRatio = -1;

    public AspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectFrameLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The target aspect ratio is provided by the client. If the measured
        // content area doesn't match it, one dimension is shrunk and exact
        // measure specs are passed on.
        if (aspectRatio > 0) {
            int initialWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            int initialHeight = View.MeasureSpec.getSize(heightMeasureSpec);

            // Padding is left out while matching the ratio and added back afterwards.
            final int horizontalPadding = getPaddingLeft() + getPaddingRight();
            final int verticalPadding = getPaddingTop() + getPaddingBottom();

            initialWidth -= horizontalPadding;
            initialHeight -= verticalPadding;

            // Example: 1080x1920 content at ratio 16/9 gives 0.5625 here, so the difference is
            // 1.778/0.5625 - 1 = 2.16. That is positive, so height becomes 1080/1.778 = 607.
            double viewAspectRatio = (double) initialWidth / (double) initialHeight;
            double aspectDifference = aspectRatio / viewAspectRatio - 1;

            // A mismatch under 1% is ignored, which avoids size jitter from rounding.
            if (Math.abs(aspectDifference) < 0.01) {
                // Aspects are sufficiently close; keep the incoming specs.
            } else {
                if (aspectDifference > 0) {
                    // View is too tall for the ratio; reduce the height.
                    initialHeight = (int) (initialWidth / aspectRatio);
                } else {
                    // View is too wide for the ratio; reduce the width.
                    initialWidth = (int) (initialHeight * aspectRatio);
                }

                final int finalWidthWithPadding = initialWidth + horizontalPadding;
                final int finalHeightWithPadding = initialHeight + verticalPadding;
                // EXACTLY pins the frame to the computed size whatever mode the parent passed.
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(finalWidthWithPadding, View.MeasureSpec.EXACTLY);
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(finalHeightWithPadding, View.MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Set the aspect ratio, defined as <code>width / height</code>. A new
     * layout pass is requested when the value changes.
     *
     * @param aspectRatio The aspect ratio as a double value; must not be negative.
     */
    public void setAspectRatio(double aspectRatio) {
        // Zero is accepted and turns the ratio matching off.
        if (aspectRatio < 0) {
            throw new IllegalArgumentException();
        }

        // An unchanged value skips the layout request.
        if (this.aspectRatio != aspectRatio) {
            // Changed.  Update the ratio and request a new layout pass.
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }
}
