/*
 * Lays out its children at a fixed width-to-height ratio by changing the measure specs passed to
 * FrameLayout. setAspectRatio stores the ratio and requests a new layout. onMeasure then fits the
 * largest box of that ratio inside the space it is given, minus padding.
 */
package com.fennezo.editor.videostar_framework.videocreation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A layout that resizes its children to a specified aspect ratio.
 */
public class AspectFrameLayout extends FrameLayout {
    private static final String TAG = (AspectFrameLayout.class.getSimpleName() + "-AFL");

    /**
     * A value of -1 means no ratio is set; onMeasure changes nothing while the ratio is zero or
     * below.
     */
    private double aspectRatio = -1.0;

    public AspectFrameLayout(Context context) {
        super(context);
    }

    public AspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio > 0) {
            int width  = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int xPadding = getPaddingLeft();
            xPadding += getPaddingRight();
            int yPadding = getPaddingTop();
            yPadding += getPaddingBottom();
            width -= xPadding;
            height -= yPadding;
            // For example, a ratio of 1.778 in a 1000x1000 content area gives 1.778 / 1.0 - 1 =
            // 0.778, so the area is too tall and height is cut to 562; a ratio of 0.5 gives -0.5,
            // so width is cut to 500.
            double adjust = (aspectRatio / ((double)width / height)) - 1.0;

            if (Math.abs(adjust) < 0.01) {
                // Within 1%.  Go with what we currently have.
            } else {
                if (adjust > 0) {
                    height = (int) (width / aspectRatio);
                } else {
                    width = (int) (height * aspectRatio);
                }
                // Padding is added back because the specs cover the whole view, not just the
                // content area.
                height += yPadding;
                width += xPadding;
                widthMeasureSpec  = MeasureSpec.makeMeasureSpec(width,  MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Sets the desired aspect ratio.  The value is <code>width / height</code>.
     */
    public void setAspectRatio(double aspectRatio) {
        // Zero is accepted and, like the initial -1, turns the adjustment off.
        if (aspectRatio < 0) {
            throw new IllegalArgumentException();
        }
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }
}
