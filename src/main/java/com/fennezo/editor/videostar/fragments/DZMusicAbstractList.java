/*
 * Contract for a music track list built around an active track. Callers read the active track or
 * its path, and move it forward or back after checking hasNextTrack or hasPreviousTrack. They can
 * also scroll the list, toggle playback and register selection callbacks.
 * setAudioSelectionCallback takes the adapters-package PlaybackController.
 */
package com.fennezo.editor.videostar.fragments;

import com.fennezo.editor.videostar.adapters.PlaybackController;
import com.fennezo.editor.videostar.gallery.MediaItem;

public interface DZMusicAbstractList {
    void disableActiveTrack();

    MediaItem getActiveTrack();

    String getActiveTrackPath();

    boolean hasNextTrack();

    boolean hasPreviousTrack();

    void requestLayout();

    void onTogglePlayPause(boolean shouldPlay);

    void scrollList(int direction);

    void scrollToActivePosition();

    void setAudioSelectionCallback(PlaybackController audioList);

    void setMusicSelectionCallback(DZMusicGallery.MusicSelectionCallback musicSelectionCallback);

    void setNextTrackAsActive();

    void setPreviousTrackAsActive();

    void update();

    void updateActiveMusic();
}
