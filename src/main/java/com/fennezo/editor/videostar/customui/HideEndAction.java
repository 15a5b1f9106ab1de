package com.fennezo.editor.videostar.customui;

/**
 * End action of the last item to shrink away: hands on to the list's animation callback.
 */
class HideEndAction implements Runnable {

    final InstantActionRecyclerView list;

    HideEndAction(InstantActionRecyclerView list) {
        this.list = list;
    }

    @Override
    public void run() {
        if (list.animationCallback != null) {
            list.animationCallback.onAction();
        }
    }
}
