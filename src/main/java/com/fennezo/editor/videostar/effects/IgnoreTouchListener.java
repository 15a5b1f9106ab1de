/*
 * Touch listener that never intercepts, so the RecyclerView it is added to keeps handling touches
 * as usual.
 */
package com.fennezo.editor.videostar.effects;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

/**
 * An OnItemTouchListener that does nothing.
 */
final class IgnoreTouchListener implements RecyclerView.OnItemTouchListener {

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        // Returning false keeps onTouchEvent from being called for this gesture.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
