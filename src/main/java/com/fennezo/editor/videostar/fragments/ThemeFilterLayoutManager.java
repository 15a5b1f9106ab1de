/*
 * A LinearLayoutManager for the list in ThemeFilterFragmentPostProcessing, which builds it with
 * orientation 0 (horizontal) and no reversal; it stores the fragment, and smooth scrolling just
 * uses the base behaviour.
 */
package com.fennezo.editor.videostar.fragments;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

class ThemeFilterLayoutManager extends LinearLayoutManager {
    final ThemeFilterFragmentPostProcessing outer;

    ThemeFilterLayoutManager(ThemeFilterFragmentPostProcessing fragment, Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.outer = fragment;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        super.smoothScrollToPosition(recyclerView, state, position);
    }
}
