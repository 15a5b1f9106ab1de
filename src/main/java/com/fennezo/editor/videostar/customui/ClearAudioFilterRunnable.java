/*
 * When run, clears the adapter's audio selection and sets the app-wide active audio filter to
 * null.
 */
package com.fennezo.editor.videostar.customui;

import com.fennezo.editor.videostar.activity.DZDazzleApplication;

class ClearAudioFilterRunnable implements Runnable {

    final FilterAdapter adapter;

    ClearAudioFilterRunnable(FilterAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.pendingVideoIndex = -1;
        // Notify before resetting the index so the previously highlighted row is redrawn without
        // its selection.
        adapter.notifyItemChanged(adapter.selectedAudioIndex);
        adapter.selectedAudioIndex = -1;
        DZDazzleApplication.setActiveAudioFilter(null);
    }
}
