/*
 * Swipe result that, when the action is performed, records the swiped row on ClipTimelineAdapter,
 * marks the swipe as not leftward, redraws that row and notifies the adapter's listener. The
 * slide-end and clean-up hooks only delegate to the superclass.
 */
package com.fennezo.editor.videostar.adapters;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionRemoveItem;

/**
 * Action for animation(s) triggered when user performs
 * 'swipe-to-dismiss' gesture.
 */
class RemoveItemSwipeAction extends SwipeResultActionRemoveItem {

    final ClipTimelineAdapter adapter;
    private final int position;

    RemoveItemSwipeAction(final ClipTimelineAdapter adapter,final ClipTimelineAdapter adapter1,final int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    protected void onPerformAction() {

        super.onPerformAction();
        // Both fields are set before notifyItemChanged, so a rebind of that row triggered by it
        // can read the new values.
        adapter.swipePosition = position;
        adapter.swipeDirectionLeft = false;
        adapter.notifyItemChanged(position);
        adapter.listener.onItemSwipe();

    }

    @Override
    protected void onSlideAnimationEnd() {
        super.onSlideAnimationEnd();
    }

    @Override
    protected void onCleanUp() {
        super.onCleanUp();
    }
}
