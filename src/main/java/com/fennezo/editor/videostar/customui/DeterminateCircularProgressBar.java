/*
 * Draws a circular progress indicator: a thin full circle and a thicker arc over it. The arc grows
 * clockwise from the top in proportion to progress on a 0 to 100 scale. Each circle is inset by
 * half its stroke width so the stroke stays inside the view.
 */
package com.fennezo.editor.videostar.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class DeterminateCircularProgressBar extends View {
    private static final String TAG = DeterminateCircularProgressBar.class.getSimpleName();
    private RectF arcBounds = new RectF();
    private Paint paint;
    /**
     * Percent on a 0 to 100 scale; only the upper bound is clamped, so a negative value gives a
     * counter-clockwise sweep.
     */
    private float progress = 0.0f;
    private float outerStrokeWidth = 2;
    private float innerStrokeWidth = 10;
    public DeterminateCircularProgressBar(Context context) {
        this(context, null);
    }
    public DeterminateCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // Get the size of the view which will determine the diameter of the circles
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // First draw the complete outer circle
        paint.setStrokeWidth(outerStrokeWidth);
        float strokeOffset = paint.getStrokeWidth() / 2;
        arcBounds.set(strokeOffset, strokeOffset, viewWidth - strokeOffset, viewHeight - strokeOffset);
        canvas.drawArc(arcBounds, 0, 360, false, paint);
        // Then draw the inner progress arc
        paint.setStrokeWidth(innerStrokeWidth);
        float innerStrokeOffset = paint.getStrokeWidth() / 2;
        arcBounds.set(innerStrokeOffset, innerStrokeOffset, viewWidth - innerStrokeOffset, viewHeight - innerStrokeOffset);
        // Each percent is 3.6 degrees, so 25 sweeps 90 degrees and 100 closes the circle; the
        // start angle -90 is the top.
        float sweepAngle = (3.6f * progress);
        canvas.drawArc(arcBounds, -90, sweepAngle, false, paint);
    }
    /**
     * The stroke width, colour and outer-width setters do not invalidate, so their change shows at
     * the next redraw.
     */
    public void setInnerStrokeWidth(float innerStrokeWidth) {
        this.innerStrokeWidth = innerStrokeWidth;
    }
    public void setOuterStrokeWidth(float outerStrokeWidth) {
        this.outerStrokeWidth = outerStrokeWidth;
    }
    public void setProgress(float progress) {
        this.progress = progress;
        if (this.progress> 100)
            this.progress = 100;
        // postInvalidate queues a redraw, so this setter can be called from a non-UI thread.
        postInvalidate();
    }
    public void setProgressColor(int color) {
        paint.setColor(color);
    }
}
