/*
 * Callbacks through which the track adapters report selection changes, query playback state and
 * the active path, and pause playback.
 */
package com.fennezo.editor.videostar.adapters;

import com.fennezo.editor.videostar.gallery.MediaItem;

public interface PlaybackController {
  void onAudioSelected(MediaItem selectedTrack);

  void onAudioDeselected();

  boolean isPlaying();

  String getActivePath();

  void pausePlayer();

  void updateMusicControls();
}
