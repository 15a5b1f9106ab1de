package com.fennezo.editor.videostar.customui;

import android.support.v7.widget.RecyclerView;

/**
 * Records the direction of the list's last scroll step, which decides the page it snaps to when
 * the finger lifts: positive to the right, negative to the left, 0 once the list has settled.
 */
class InstantActionScrollListener extends RecyclerView.OnScrollListener {

    final InstantActionRecyclerView list;

    InstantActionScrollListener(InstantActionRecyclerView list) {
        this.list = list;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Only a drag sets the direction; the snapping scroll itself leaves it alone.
        if (list.isTouching() && dx != 0) {
            list.scrollVelocity = dx;
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Once the snap has settled, a later tap must not snap again.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            list.scrollVelocity = 0;
        }
    }
}
