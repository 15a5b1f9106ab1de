/*
 * Posted by DownloadListAdapter.bindTrack onto a selected row's animation view. When run, it
 * starts the bar animation if the playback controller reports playing, and otherwise shows the
 * first frame and stops. It then invalidates and relays out the view so the change is drawn.
 */
package com.fennezo.editor.videostar.adapters;

import android.graphics.drawable.AnimationDrawable;

class PlayingIndicatorRunnable implements Runnable {

    final DownloadListAdapter adapter;
    final MusicGenreHolder holder;

    PlayingIndicatorRunnable(DownloadListAdapter adapter, MusicGenreHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void run() {
        if (holder.loadingAnimation != null) {
            if (!adapter.playbackController.isPlaying()) {
                holder.loadingAnimation.selectDrawable(0);
                holder.loadingAnimation.stop();
            } else {
                holder.loadingAnimation.start();
            }
        } else {
            // If the holder has no animation yet, it is taken from the view's background, which
            // bindTrack set to music_bar_anim just before posting this.
            holder.loadingAnimation =
                    (AnimationDrawable) holder.animView.getBackground();
            if (!adapter.playbackController.isPlaying()) {
                holder.loadingAnimation.selectDrawable(0);
                holder.loadingAnimation.stop();

            } else {
                holder.loadingAnimation.start();
            }
        }

        holder.animView.invalidate();
        holder.animView.postInvalidate();
        holder.animView.requestLayout();
    }
}
