/*
 * An item touch listener that never intercepts, so every gesture reaches the share list's items
 * and its normal scrolling, and the disallow request is ignored.
 */
package com.fennezo.editor.videostar.activity;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

/**
 * Leaves the share list's touches to the list itself.
 */
class LibraryActivity$17 implements RecyclerView.OnItemTouchListener {
    final LibraryActivity activity;

    LibraryActivity$17(LibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        // Returning false means the list never sends the gesture to this listener's onTouchEvent.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
