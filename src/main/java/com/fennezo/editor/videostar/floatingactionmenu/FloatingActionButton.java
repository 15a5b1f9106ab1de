package com.fennezo.editor.videostar.floatingactionmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A mode button of the editor's floating menu (the served com.github.clans.fab button) that can
 * show a small dot telling that the mode already holds edits.
 */
public class FloatingActionButton extends com.github.clans.fab.FloatingActionButton {

    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showHistoryMark;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        markPaint.setColor(Color.RED);
    }

    public void setShowHistoryMark(boolean show) {
        if (showHistoryMark != show) {
            showHistoryMark = show;
            invalidate();
        }
    }

    /**
     * The mark sits in the top right corner, one eighth of the button wide.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showHistoryMark) {
            float radius = getWidth() / 16f;
            canvas.drawCircle(getWidth() - 3 * radius, 3 * radius, radius, markPaint);
        }
    }
}
