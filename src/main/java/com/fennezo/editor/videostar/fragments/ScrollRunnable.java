/*
 * Posted by ThemeFilterFragmentPostProcessing.scrollRecyclerView, it jumps the RecyclerView to the
 * given adapter position when the view's queue runs it.
 */
package com.fennezo.editor.videostar.fragments;

class ScrollRunnable implements Runnable {
    final ThemeFilterFragmentPostProcessing outer;
    final int index;

    ScrollRunnable(ThemeFilterFragmentPostProcessing fragment, int index) {
        this.outer = fragment;
        this.index = index;
    }

    @Override
    public void run() {
        this.outer.mRecyclerView.scrollToPosition(this.index);
    }
}
