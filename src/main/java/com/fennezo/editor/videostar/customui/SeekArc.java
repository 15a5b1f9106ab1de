/*
 * Draws a grey track arc with a white progress arc over it, inside a square centred in the view,
 * and keeps an integer progress clamped to 0..100. Both setProgress() and touches go through
 * updateProgress(), which tells the listener, with a fromUser flag, and redraws. The arc runs from
 * 210 clockwise round to 150 degrees, leaving a 60-degree gap centred on 6 o'clock, where touches
 * change nothing.
 */
package com.fennezo.editor.videostar.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar bent into an arc (the camera's exposure control). The arc runs clockwise over
 * SWEEP degrees from START_ANGLE (0 is 12 o'clock); progress goes from 0 to 100 along it and is set
 * by touching or dragging the arc.
 */
public class SeekArc extends View {
    private static final int MAX = 100;
    private static final float START_ANGLE = 210;
    private static final float SWEEP = 300;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private int progress;
    private OnSeekArcChangeListener listener;

    public interface OnSeekArcChangeListener {
        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekArc seekArc);

        void onStopTrackingTouch(SeekArc seekArc);
    }

    public SeekArc(Context context) {
        this(context, null);
    }

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 2 dp converted to pixels, shared by both arcs.
        float stroke = 2 * getResources().getDisplayMetrics().density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setColor(Color.GRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(Color.WHITE);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        updateProgress(progress, false);
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        this.listener = listener;
    }

    private void updateProgress(int value, boolean fromUser) {
        // Out-of-range values are clamped, not rejected: setProgress(150) stores 100. The listener
        // is told even when the value is unchanged.
        value = Math.max(0, Math.min(MAX, value));
        progress = value;
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float inset = arcPaint.getStrokeWidth();
        // The square is the smaller side less a full stroke width on each side, centred. For
        // example, w 200, h 100 and stroke 4 give (54, 4, 146, 96).
        float size = Math.min(w, h) - 2 * inset;
        arcRect.set((w - size) / 2, (h - size) / 2, (w + size) / 2, (h + size) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Canvas angles start at 3 o'clock, ours at 12.
        float start = START_ANGLE - 90;
        canvas.drawArc(arcRect, start, SWEEP, false, arcPaint);
        // Progress 50 sweeps 150 degrees from canvas angle 120 and ends at 270, which is 12
        // o'clock on the canvas.
        canvas.drawArc(arcRect, start, SWEEP * progress / MAX, false, progressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                updateFromTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                updateFromTouch(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * The touch's angle around the centre, clockwise from 12 o'clock, less START_ANGLE, gives the
     * progress; touches in the gap of the arc are ignored.
     */
    private void updateFromTouch(MotionEvent event) {
        double x = event.getX() - arcRect.centerX();
        double y = event.getY() - arcRect.centerY();
        // Screen y points down, so atan2(x, -y) measures clockwise from 12 o'clock, in -180..180.
        double angle = Math.toDegrees(Math.atan2(x, -y));
        // The double modulo folds Java's negative remainder into 0..360. A touch down-left of
        // centre, at angle -135, gives 15 and so progress round(15 / 300 * 100) = 5. Straight
        // down, at angle 180, gives 330 and is ignored.
        double fromStart = ((angle - START_ANGLE) % 360 + 360) % 360;
        if (fromStart <= SWEEP) {
            updateProgress((int) Math.round(fromStart / SWEEP * MAX), true);
        }
    }
}
