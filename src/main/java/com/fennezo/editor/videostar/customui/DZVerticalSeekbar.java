/*
 * A SeekBar that works vertically: it swaps width and height when measuring and sizing, rotates
 * its drawing by 90 degrees, and maps the touch Y position straight to progress. It handles
 * touches itself rather than passing them to SeekBar, and notifies the stored listener only when
 * the finger lifts.
 */
package com.fennezo.editor.videostar.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class DZVerticalSeekbar extends SeekBar {

    private SeekBar.OnSeekBarChangeListener seekListener;

    public DZVerticalSeekbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DZVerticalSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DZVerticalSeekbar(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas c) {
        // Rotating 90 degrees turns the horizontal bar downward, and the translate by -getWidth()
        // moves it back inside the view.
        c.rotate(90);
        c.translate(0, -getWidth());

        super.onDraw(c);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass measures as if horizontal, with the specs swapped, and the result is
        // swapped back.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass is given swapped sizes, so its track is laid out along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Progress grows downward from the top: with max 100 and height 400, a touch at y
                // 100 gives 25.
                setProgress((int) (getMax() * event.getY() / getHeight()));
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;

            case MotionEvent.ACTION_MOVE:
                setProgress((int) (getMax() * event.getY() / getHeight()));
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;

            // Only the lift-off calls the listener's onStopTrackingTouch; this override never
            // calls onStartTrackingTouch.
            case MotionEvent.ACTION_UP:
                setProgress((int) (getMax() * event.getY() / getHeight()));
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                if (seekListener != null) {
                    seekListener.onStopTrackingTouch(this);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                break;

        }
        // Every event is consumed while enabled.
        return true;
    }


    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener onSeekBarChangeListener) {
        super.setOnSeekBarChangeListener(onSeekBarChangeListener);
        seekListener = onSeekBarChangeListener;
    }


}
