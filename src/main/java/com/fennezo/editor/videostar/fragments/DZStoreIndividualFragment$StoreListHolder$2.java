package com.fennezo.editor.videostar.fragments;

import android.view.animation.Animation;

/**
 * When the title has zoomed out on expand, the arrow turns to its "collapse" state.
 */
class DZStoreIndividualFragment$StoreListHolder$2 implements Animation.AnimationListener {
    final DZStoreIndividualFragment$StoreListHolder owner;

    DZStoreIndividualFragment$StoreListHolder$2(DZStoreIndividualFragment$StoreListHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.mArrow.setSelected(true);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
