/*
 * Base RecyclerView holder that keeps its owning AudioTrackAdapter so that subclasses can reach
 * the adapter's selection state.
 */
package com.fennezo.editor.videostar.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class AudioTrackViewHolder extends RecyclerView.ViewHolder {
  final AudioTrackAdapter adapter;

  AudioTrackViewHolder(AudioTrackAdapter adapter,View itemView) {
    super(itemView);
    this.adapter = adapter;
  }
}
