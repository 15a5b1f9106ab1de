/*
 * When run, clears the adapter's video selection, unsets the app-wide video filter, and reports
 * removal to the adapter's listener.
 */
package com.fennezo.editor.videostar.customui;

import com.fennezo.editor.videostar.activity.DZDazzleApplication;

class ClearVideoFilterRunnable implements Runnable {

    final FilterAdapter adapter;

    ClearVideoFilterRunnable(FilterAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.pendingVideoIndex = -1;
        adapter.notifyItemChanged(adapter.selectedVideoIndex);
        adapter.selectedVideoIndex = -1;
        DZDazzleApplication.setActiveVideoFilter(null);
        // Type 1 is the video filter type, matching the FILTER_TYPE check in FilterViewHolder.
        adapter.listener.onRemoveFilter(1);
    }

}
