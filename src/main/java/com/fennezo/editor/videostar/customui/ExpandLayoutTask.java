package com.fennezo.editor.videostar.customui;

/**
 * Posted after the last child of ExpandRecyclerView is laid out: from then on the list takes
 * touches.
 */
class ExpandLayoutTask implements Runnable {

    final ExpandRecyclerView list;

    ExpandLayoutTask(ExpandRecyclerView list) {
        this.list = list;
    }

    @Override
    public void run() {
        list.touchEnabled = true;
    }
}
