package com.fennezo.editor.videostar.customui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose scrolling to the left, towards the previous page, can be blocked: the finger
 * may not drag the pages to the right. Drags towards the next page and pages set in code are not
 * affected.
 */
public class CustomViewPager extends ViewPager {
    private boolean leftScrolling = true;
    private float downX;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLeftScrolling(boolean enabled) {
        leftScrolling = enabled;
    }

    /**
     * True when the event belongs to a drag of the finger to the right, which leftScrolling
     * blocks.
     */
    private boolean isBlockedSwipe(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            return false;
        }
        return !leftScrolling && event.getX() > downX;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !isBlockedSwipe(event) && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !isBlockedSwipe(event) && super.onTouchEvent(event);
    }
}
