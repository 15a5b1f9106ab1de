/*
 * Runnable reused for every thumbnail rebind: setItem stores a list position and its on-screen
 * view, and run asks the adapter's getView to rebind that view in place, with no parent. Because
 * there is one instance, a setItem made before an earlier post has run replaces that post's
 * target, so both runs rebind only the latest item.
 */
package com.fennezo.editor.videostar.thumbnails;

import android.view.View;

class ThumbnailUpdater implements Runnable {
    private final ThumbnailAdapter adapter;
    private int position;
    private View view;

    ThumbnailUpdater(ThumbnailAdapter adapter) {
        this.adapter = adapter;
    }

    void setItem(int position, View view) {
        this.position = position;
        this.view = view;
    }

    @Override
    public void run() {
        adapter.getView(position, view, null);
    }

}
