package com.fennezo.editor.videostar.fragments;

/**
 * The player events the edit activity passes on to the clip mode fragment.
 */
public interface DZClipModeHelper extends DZEditModeHelper {

    void blockCutSlider();

    void didPlayerLoad();

    void didPlayerPause();

    void onCutConflict();

    void onMediaPaused();

    void onMediaSeek();

    void onMovieUpdated();

    void onPlayerRestart();

    void onSeekVideo(long timestamp);

    void willPlayerLoad();

    void willPlayerPause();
}
