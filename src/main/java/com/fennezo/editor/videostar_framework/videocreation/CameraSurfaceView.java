/*
 * A SurfaceView that can draw a white rule-of-thirds grid over a rectangle given in view pixels.
 * setGridBounds stores the rectangle and posts a PostInvalidateTask so the redraw runs later on
 * the view's UI thread. setGridVisibility flips the flag read by onDraw and invalidates at once,
 * so it must be called on the UI thread. With no bounds set, all four lines collapse to near the
 * origin.
 */
package com.fennezo.editor.videostar_framework.videocreation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;

public class CameraSurfaceView extends SurfaceView {
    private static final String TAG = CameraSurfaceView.class.getSimpleName();

    private Paint paint = new Paint();
    /**
     * These are the grid rectangle in view pixels. They are written by setGridBounds and read only
     * in onDraw.
     */
    private int left = 0, top = 0, width = 0, height = 0;
    private boolean gridVisible = false;

    public CameraSurfaceView(Context context) {
        this(context, null);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.WHITE);

        // draw with a software layer
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public void setGridBounds(int left, int top, int width, int height) {
        this.left = left; this.top = top; this.width = width; this.height = height;
        // View.post queues the redraw on the UI thread, so setGridBounds may be called from
        // another thread.
        post(new PostInvalidateTask(this));
    }

    public boolean isGridVisible() {
        return gridVisible;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (gridVisible) {
            // rule of thirds grid
            // vertical lines
            float x1, y1, x2, y2;
            // For a 900-wide grid at left 0, the vertical lines fall at x = 300 and x = 600.
            x1 = (float) width /3 + left;
            y1 = (float) top;
            x2 = x1;
            // The -1 ends the line on the last row inside the bounds rather than one past it.
            y2 = height-1 + top;
            canvas.drawLine(x1, y1, x2, y2, paint);

            x1 = x1 + (float) width /3;
            x2 = x2 + (float) width /3;
            canvas.drawLine(x1, y1, x2, y2, paint);

            // horizontal lines
            x1 = (float) left;
            // The horizontal lines work the same way at a third and two-thirds of the height,
            // running from left to left+width-1.
            y1 = (float) height/3 + top;
            x2 = width-1 + left;
            y2 = y1;
            canvas.drawLine(x1, y1, x2, y2, paint);

            y1 = y1 +(float) height/3;
            y2 = y2 +(float) height/3;
            canvas.drawLine(x1, y1, x2, y2, paint);
        }
    }

    public void setGridVisibility(boolean gridVisible) {
        this.gridVisible = gridVisible;
        invalidate();
    }
}
