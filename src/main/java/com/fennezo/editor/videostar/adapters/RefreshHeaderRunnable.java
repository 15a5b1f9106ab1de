/*
 * Rebinds adapter position 0, the no-music row. MusicListAdapter posts this after auto-selecting a
 * track.
 */
package com.fennezo.editor.videostar.adapters;

class RefreshHeaderRunnable implements Runnable {

    final MusicListAdapter adapter;

    RefreshHeaderRunnable(MusicListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.notifyItemChanged(0);
    }
}
