/*
 * Swipe result that keeps the swipe library's default behaviour: the constructor stores nothing,
 * and each override only calls the superclass.
 */
package com.fennezo.editor.videostar.adapters;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault;

class DefaultSwipeAction extends SwipeResultActionDefault {
    DefaultSwipeAction(final ClipTimelineAdapter adapter, final int position) {
    }

    @Override
    protected void onPerformAction() {

        super.onPerformAction();

    }

    @Override
    protected void onCleanUp() {
        super.onCleanUp();
    }
}
