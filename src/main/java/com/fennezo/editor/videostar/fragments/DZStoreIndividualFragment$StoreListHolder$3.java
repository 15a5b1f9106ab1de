package com.fennezo.editor.videostar.fragments;

/**
 * Runs when the collapse animation has ended: the product rows added on expand are removed, so
 * the next expand adds them afresh.
 */
class DZStoreIndividualFragment$StoreListHolder$3 implements Runnable {
    final DZStoreIndividualFragment$StoreListHolder owner;
    final DZStoreIndividualFragment$StoreListHolder holder;

    DZStoreIndividualFragment$StoreListHolder$3(DZStoreIndividualFragment$StoreListHolder owner,
                                                DZStoreIndividualFragment$StoreListHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.mExpandedView.removeAllViews();
    }
}
