/*
 * Base of the player states and the default behavior for all of them. Queries and settings such as
 * setTrack, setFilter and loadMedia go straight to the engine from holder.owner. Engine callbacks
 * either go on to holder.engineRef, the effects view, or are dropped. Commands such as play,
 * pause, stop and seekTo do nothing or only log. Each subclass overrides just the calls that mean
 * something in its state.
 */
package com.fennezo.editor.videostar_framework.player2;

import android.opengl.GLSurfaceView;

import com.fennezo.editor.videostar_framework.decoder.EffectsView;

import java.util.HashMap;

public class PlaybackState implements EffectsView {
    static final String TAG = PlaybackState.class.getSimpleName();

    /**
     * Shared by every state. PausedState, BufferingState and PlayingState store timestamp / 1000,
     * and completion resets it to 0. PlayingHandler reports it as the position.
     */
    static long lastPosition = 0;
    /**
     * The state machine; it gives access to the engine, movie and seek manager through owner, and
     * to the listener being notified through engineRef.
     */
    PlaybackStateHolder holder;

    public PlaybackState(PlaybackStateHolder holder) {
        this.holder = holder;
    }

    @Override
    public void notifyStateChanged() {
        holder.engineRef.notifyStateChanged();
    }

    @Override
    public void onRestart() {

        holder.engineRef.onRestart();

    }

    public void play() {
        // States that cannot play inherit this, and PlayingState calls it too.
        logState("resume illigal state resume", true);
    }

    public void setTrack(int id) {
        holder.owner.getEngine().setTrack(id);
    }

    public void updateRange(int inFrame, int outFrame) {
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int rotation) {
        holder.engineRef.onVideoSizeChanged(width, height, rotation);
    }

    public void setupRenderer(int x, int y, int canvasHeight, int canvasWidth, int audioFilterId) {
        holder.owner.getEngine().setupRenderer(x, y, canvasHeight, canvasWidth, audioFilterId);
    }

    public void seekTo(long timestamp) {
    }

    public void setGLView(final GLSurfaceView effectView) {
        holder.owner.getEngine().setGLView(effectView);
    }

    public void willTransitionTo(PlaybackState newState) {
    }

    /**
     * logInfo and logState have empty bodies, so every state's logging does nothing unless a
     * subclass overrides them.
     */
    public void logInfo(String error) {
    }

    public void logState(String error, boolean DEBUG) {
    }

    public void setFilter(HashMap<String, Object> configSettings) {
        holder.owner.getEngine().setFilter(configSettings);
    }

    /**
     * Returns false by default; PlayingState, ReleasedState and StoppedState return this value.
     */
    public boolean previewVideoFrame(long timestamp, boolean flag) {
        return false;
    }

    public void pause() {
    }

    public void applyMode(int mode) {
        holder.owner.getEngine().applyMode(mode);
    }

    /**
     * Only PausedState and StoppedState override this; in any other state, seekToTime prints a
     * stack trace and changes nothing.
     */
    public void seekToTime(long timestamp) {
        new NullPointerException("illigal state").printStackTrace();
    }

    public void didTransitionFrom(PlaybackState oldState) {
    }

    @Override
    public void onError(String errorMessage) {
        holder.engineRef.onError(errorMessage);
    }

    @Override
    public void onBufferingChanged(boolean buffering) {
        holder.engineRef.onBufferingChanged(buffering);
    }

    public boolean loadMedia(HashMap<String, Object> mediaInfo) {
        return holder.owner.getEngine().loadMedia(mediaInfo);
    }

    public void stop() {
        logState("stop illigal state", true);
    }

    @Override
    public void onPositionUpdate(long position) {
    }

    @Override
    public void onStopped(boolean stopped) {
    }

    public void setUp() {
    }

    public void renderFrame() {
        holder.owner.getEngine().renderFrame();
    }

    public boolean isPlaying() {
        return holder.owner.getEngine().isPlaying();
    }

    public int getVideoWidth() {
        return holder.owner.getEngine().getVideoWidth();
    }

    public int getVideoHeight() {
        return holder.owner.getEngine().getVideoHeight();
    }

    @Override
    public void onPlayerSetUp() {
    }

    @Override
    public void onPlayerPrepared() {
        holder.engineRef.onPlayerPrepared();

    }

    @Override
    public void onPlayerReleased() {

    }

    @Override
    public void onMediaPaused() {

        holder.engineRef.onMediaPaused();
    }

    @Override
    public void onPlaybackCompleted() {

        holder.engineRef.onPlaybackCompleted();

    }

    @Override
    public void onMediaSeek() {
    }

    @Override
    public void onPreviewReady() {
    }

    @Override
    public void onSetupFailed() {
    }

    @Override
    public void onPauseRequested() {
    }

    @Override
    public void onPauseCompleted() {
    }
}
