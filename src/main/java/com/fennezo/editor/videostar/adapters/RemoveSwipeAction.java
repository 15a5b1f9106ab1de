/*
 * Result of swiping a row left. After the library moves the row in the swiped direction, the
 * adapter records it as the open row and rebinds it, which slides it by -0.3 of its width, and the
 * listener is told.
 */
package com.fennezo.editor.videostar.adapters;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionMoveToSwipedDirection;

class RemoveSwipeAction extends SwipeResultActionMoveToSwipedDirection {

    final ClipTimelineAdapter adapter;
    private final int position;

    RemoveSwipeAction(ClipTimelineAdapter ClipTimelineAdapter, ClipTimelineAdapter swipeableItemViewHolder, int pos) {
        adapter = ClipTimelineAdapter;
        position = pos;
    }

    @Override
    protected void onPerformAction() {
        super.onPerformAction();
        adapter.swipePosition = position;
        adapter.swipeDirectionLeft = true;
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
