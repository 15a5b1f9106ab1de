package com.fennezo.editor.videostar.decode;

/**
 * Events of the editor's preview player. PlaybackManager raises them from the engine, EffectsPlayer
 * relays them through its EventDispatcher, and the playback states and the player fragment receive
 * them.
 */
public interface PlaybackCallback {
    void onBufferingStateChanged(boolean isBuffering);

    void blockCutSlider();

    void onCutConflict();

    void onEosReached();

    void onErrorFromDecoder(String message);

    void onMediaPaused();

    void onMediaSeek();

    void onPlayerReleased();

    void onPlayerRestart();

    void onPlayerSetUp();

    void onSyncFrameAvailable();

    /**
     * Position of the movie; EffectsPlayer reports it in milliseconds.
     */
    void onUpdatePosition(long position);

    void onVideoResolutionChanged(int width, int height, int rotation);

    void willPlayerLoad(boolean forPlayback);

    void didPlayerLoad();

    void didPlayerLoadWithError();

    void willPlayerPause();

    void didPlayerPause();
}
