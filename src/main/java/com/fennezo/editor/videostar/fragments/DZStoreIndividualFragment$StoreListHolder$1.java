/*
 * When run, this starts the expand animation on the expanded view of the holder it was built with.
 */
package com.fennezo.editor.videostar.fragments;

import com.fennezo.editor.videostar.customui.ExpandCollapseAnimation;

/**
 * Posted just after a category row's product rows are added: opens the row's expanded view.
 */
class DZStoreIndividualFragment$StoreListHolder$1 implements Runnable {
    final DZStoreIndividualFragment$StoreListHolder owner;
    final DZStoreIndividualFragment$StoreListHolder holder;

    /**
     * Both references are final and set once here; run reads only holder.
     */
    DZStoreIndividualFragment$StoreListHolder$1(DZStoreIndividualFragment$StoreListHolder owner,
                                                DZStoreIndividualFragment$StoreListHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void run() {
        // Each run builds a new ExpandCollapseAnimation with 300 as its length and EXPAND as its
        // mode.
        holder.mExpandedView.startAnimation(new ExpandCollapseAnimation(holder.mExpandedView, 300, ExpandCollapseAnimation.EXPAND));
    }
}
