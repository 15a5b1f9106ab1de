package com.fennezo.editor.videostar.customui;

/**
 * Runs when the list items have shrunk away after a tap on a mode button: switches to the other
 * mode (video 0, audio 1), which hands the other list to the adapter, and grows the new items in.
 */
class ModeAnimationCallback implements ActionCallback {

    final InstantActionSelectionView view;

    ModeAnimationCallback(InstantActionSelectionView view) {
        this.view = view;
    }

    @Override
    public void onAction() {
        view.setSelectedMode(InstantActionSelectionView.selectedMode == 1 ? 0 : 1);
        final InstantActionRecyclerView list = (InstantActionRecyclerView) view.recyclerView;
        // The new items are laid out on the next pass; they grow in after it.
        list.post(new Runnable() {
            @Override
            public void run() {
                list.animateVisibleItems(true);
            }
        });
    }
}
