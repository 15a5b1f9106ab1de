/*
 * Runnable that rebinds row 0 of a MusicAdapter; bindTrack posts it to a view to defer that
 * refresh.
 */
package com.fennezo.editor.videostar.adapters;

class ItemChangedRunnable implements Runnable {
  final MusicAdapter adapter;

  ItemChangedRunnable(
      MusicAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void run() {
    adapter.notifyItemChanged(0);
  }
}
