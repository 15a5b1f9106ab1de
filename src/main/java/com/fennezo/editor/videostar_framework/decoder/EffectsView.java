package com.fennezo.editor.videostar_framework.decoder;

/**
 * Engine events of the preview player. PlaybackSync raises them on PlaybackStateMachine, which
 * passes them to VideoPlayer; VideoPlayer posts them through PlayerMessenger to the current
 * player2 state, and the states pass them on to the effects view (EffectsPlayerFragment).
 */
public interface EffectsView {
    /**
     * The cut segments changed under the play position.
     */
    void notifyStateChanged();

    void onRestart();

    /**
     * The decoder's video size and rotation in degrees.
     */
    void onVideoSizeChanged(int width, int height, int rotation);

    /**
     * A decoder failed with this message.
     */
    void onError(String message);

    /**
     * Buffering started (true) or ended (false).
     */
    void onBufferingChanged(boolean buffering);

    /**
     * The play position, in microseconds.
     */
    void onPositionUpdate(long position);

    /**
     * The player is about to load (true when for playback).
     */
    void onStopped(boolean forPlayback);

    /**
     * The engine is set up and paused on its first frame.
     */
    void onPlayerSetUp();

    /**
     * A decoded frame is ready on the surface and needs a render.
     */
    void onPlayerPrepared();

    void onPlayerReleased();

    void onMediaPaused();

    /**
     * The end of the movie was reached.
     */
    void onPlaybackCompleted();

    /**
     * A seek finished.
     */
    void onMediaSeek();

    void onPreviewReady();

    void onSetupFailed();

    void onPauseRequested();

    void onPauseCompleted();
}
