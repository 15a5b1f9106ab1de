package com.fennezo.editor.videostar.effects;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

/**
 * Empty OnItemTouchListener that takes no action so that touches pass through to the
 * underlying objects.
 */
final class PassThroughTouchListener implements RecyclerView.OnItemTouchListener {

    /**
     * Returning false lets every touch go on to the child views, so the RecyclerView never sends
     * this listener onTouchEvent for the gesture.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
    }

    /**
     * Nothing to reset, since no gesture is ever intercepted.
     */
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
