/*
 * Draws a seek bar with a dark background in its lower half, the elapsed part of the track in
 * PROGRESS_COLOR and the rest in HIGHLIGHT_COLOR, then the stock thumb on top.
 */
package com.fennezo.editor.videostar.customui.customSeekBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

public class ShareSeekBar extends android.support.v7.widget.AppCompatSeekBar {

    private static final int BACKGROUND_COLOR = Color.argb(0xff, 0x2d, 0x2d, 0x2d);
    private static final int PROGRESS_COLOR = Color.argb(0xff, 0xff, 0x36, 0x61);
    private static final int HIGHLIGHT_COLOR = Color.argb(0xff, 0xff, 0xff, 0xff);

    private Rect trackRect = new Rect();
    private Paint paint = new Paint();

    public ShareSeekBar(Context context) {
        super(context, null, 0);
    }

    public ShareSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public ShareSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        // The given defStyleAttr is not passed on; 0 is used, as in the other constructors.
        super(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int width = getWidth();
        int height = getHeight();
        int offset = getThumbOffset();

        // Treats progress as a percent of width: progress 40 on width 500 gives 200 pixels.
        int progressLen = (getProgress() * width) / 100;

        // draw background
        {
            // The background spans only from the vertical middle to the bottom.
            trackRect.set(0, height /2, width, height);
            paint.setColor(BACKGROUND_COLOR);
            canvas.drawRect(trackRect, paint);
        }

        // draw elapsed progress
        {
            // Both track parts are inset by half the thumb offset and split at progressLen, and
            // they are drawn over the background.
            trackRect.set(0, offset/2, progressLen, height - offset/2);
            paint.setColor(PROGRESS_COLOR);
            canvas.drawRect(trackRect, paint);
        }

        // draw remaining progress
        {
            trackRect.set(progressLen, offset/2, width, height - offset/2);
            paint.setColor(HIGHLIGHT_COLOR);
            canvas.drawRect(trackRect, paint);
        }

        // super.onDraw comes after the track so the thumb is painted above it.
        super.onDraw(canvas);

        canvas.clipRect(0, 0, width, height);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
