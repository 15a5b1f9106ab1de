/*
 * Posted by ThemeFilterFragmentPostProcessing.onStarted onto its RecyclerView, it sets the started
 * download's adapter progress to 0 on the UI thread.
 */
package com.fennezo.editor.videostar.fragments;

class ProgressRunnable implements Runnable {
    final ThemeFilterFragmentPostProcessing outer;
    final int identifier;

    ProgressRunnable(ThemeFilterFragmentPostProcessing fragment, int identifier) {
        this.outer = fragment;
        this.identifier = identifier;
    }

    @Override
    public void run() {
        this.outer.mAdapter.setDownloadProgress(0, this.identifier);
    }
}
