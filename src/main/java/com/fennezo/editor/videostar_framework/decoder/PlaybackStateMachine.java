/*
 * Wraps a VideoPlaybackController so that each request runs only in the states that allow it. The
 * controller's callbacks arrive through the EffectsView methods, which change the state before
 * passing them on to the downstream view. The state is an AtomicInteger, and compareAndSet is used
 * where a move must start from one given state. A separate busy flag, taken by tryAcquire and
 * cleared by seeks, hides position updates from downstream while it is set. The FilterRenderer
 * given to setupPlayer is switched off during pauses and seeks and back on when playback resumes
 * or a seek completes.
 */
package com.fennezo.editor.videostar_framework.decoder;

import android.graphics.SurfaceTexture;

import com.obnevex.multimedia.core.Movie;
import com.fennezo.editor.videostar_framework.audio.AudioOutputListener;
import com.fennezo.editor.videostar_framework.render.FilterRenderer;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Gates engine calls by a numeric state and forwards engine callbacks downstream. Transitions:
 * setupPlayer moves 0 to 1, onMediaPaused moves 1, 3 or 5 to 4, resumePlayback moves 4, 5 or 6 to
 * 2, and pauseIfPlaying moves 2 to 3. updatePosition moves 4 or 6 to 5, seekPosition moves 4 or 5
 * to 6, release moves to 7, and onPlayerReleased moves to 0.
 */
final class PlaybackStateMachine implements EffectsView {
    private static final String logTag = PlaybackStateMachine.class.getSimpleName();
    private final VideoPlaybackController engine;
    private final EffectsView downstream;
    private final AtomicBoolean busy = new AtomicBoolean(false);
    /**
     * Holds the state from before entering 5, for onMediaSeek to restore.
     */
    private int savedState;
    private FilterRenderer callback;
    private final AtomicInteger state = new AtomicInteger(0);

    private boolean pendingSeek = false;

    PlaybackStateMachine(Movie videoInfo, EffectsView target) {
        this.downstream = target;
        // The controller reports back to this object, not to downstream directly.
        this.engine = new VideoPlaybackController(videoInfo, this);
    }

    @Override public void notifyStateChanged() { }
    @Override public void onRestart() { }

    @Override
    public void onVideoSizeChanged(int width, int height, int rotation) {
        this.downstream.onVideoSizeChanged(width, height, rotation);
    }

    void setupPlayer(HashMap<String, Object> videoInfo, FilterRenderer aRenderer,
                     HashMap<String, Object> assets, SurfaceTexture previewCanvas) {
        // Stored before the state check, so even a rejected call replaces the renderer.
        this.callback = aRenderer;
        if (state.get() != 0) {
            throw new IllegalStateException(state.get() + "->setupPlayer");
        }

        this.engine.prepare(videoInfo, aRenderer, assets, previewCanvas);
        // State 1 is set before play, so the controller's first onMediaPaused finds it and moves
        // to 4.
        this.state.set(1);
        this.engine.play();
    }

    /**
     * Returns true only for the caller that flips busy from false to true; the flag stays taken
     * until a seek clears it.
     */
    boolean tryAcquire() {
        return this.busy.compareAndSet(false, true);
    }

    /**
     * Allowed in 2, 4, 5 and 6; it never changes the state.
     */
    boolean seekToIndex(int resourceCode) {
        boolean success = false;
        if (state.get() != 2 && state.get() != 4 && state.get() != 5 &&
                state.get() != 6)
            return false;

        this.engine.setStreamIndex(resourceCode);
        success = true;

        return success;
    }

    /**
     * When the controller accepts the seek, rendering is switched off and the state before 5 is
     * saved. From a paused state, busy is cleared, downstream hears of the seek at once and the
     * state becomes 5; while playing it stays 2. E.g. from 4, savedState becomes 4 and the state
     * 5, and onMediaSeek later restores 4. A repeat call in 5 keeps the earlier savedState.
     */
    boolean updatePosition(long wallTimeMs) {
        boolean success = false;
        if (state.get() == 2 || state.get() == 4 || state.get() == 5 ||
                state.get() == 6) {
            if (this.engine.seekTo(wallTimeMs)) {
                success = true;

                this.callback.setRunning(false);

                if (state.get() != 5) {
                    this.savedState = state.get();
                }

                if (state.get() == 4 || state.get() == 5 || state.get() == 6) {
                    this.busy.compareAndSet(true, false);
                    this.downstream.onMediaSeek();
                }

                if (state.get() != 2) {
                    state.set(5);
                }
            }
        }
        return success;
    }

    boolean seekPosition(long seekPercentage, boolean isTrimSeek) {
        boolean success = false;
        // compareAndSet(6, 6) only tests for 6; any of 4, 5 or 6 ends in 6 before the frame is
        // rendered, and other states are rejected.
        if (!state.compareAndSet(6, 6) && !state.compareAndSet(5, 6) &&
                !state.compareAndSet(4, 6))
            return false;

        this.engine.renderFrame(seekPercentage, isTrimSeek);
        success = true;

        return success;
    }

    boolean setMusicFile(File musicFile) {
        boolean success = false;
        // Unlike seekToIndex, this rejects state 6.
        if (state.get() != 2 && state.get() != 4 && state.get() != 5)
            return false;

        this.engine.recordTo(musicFile);
        success = true;

        return success;
    }

    /**
     * Passes the params through in any state and always reports success.
     */
    boolean setParams(HashMap<String, Object> formatInfo) {
        boolean success;
        success = true;

        this.engine.setParams(formatInfo);
        return success;
    }

    @Override
    public void onError(String outMovie) {
        this.downstream.onError(outMovie);
    }

    @Override
    public void onBufferingChanged(boolean buffering) {
        this.downstream.onBufferingChanged(buffering);
    }

    /**
     * Only 2 moves, to 3. State 4 follows later through onMediaPaused.
     */
    boolean pauseIfPlaying() {
        boolean success;
        if (state.compareAndSet(2, 3)) {
            success = true;

            this.engine.markPendingRestart();
            this.callback.setRunning(false);
        } else {
            success = false;
        }
        return success;
    }

    boolean setExtraParams(HashMap<String, Object> newParams) {
        boolean success = false;
        if (state.get() != 2 && state.get() != 4 && state.get() != 5 && state.get() != 6)
            return false;

        success = true;
        this.engine.updateParams(newParams);

        return success;
    }

    @Override
    public void onPositionUpdate(long timePosUs) {
        // Positions reach downstream only while playing and not busy.
        if ((this.state.get() == 2) && !this.busy.get()) {
            this.downstream.onPositionUpdate(timePosUs);
        }
    }

    @Override public void onPlayerSetUp() { }
    @Override public void onPlayerPrepared() {
        // Forwarded only in 1, 2, 5 and 6; in 4 it is dropped.
        if (state.get() == 2 || state.get() == 6 || state.get() == 5 || state.get() == 1) {
            this.downstream.onPlayerPrepared();
        }
    }
    @Override public void onStopped(boolean looping) { }

    @Override
    public void onPlayerReleased() {
        // Back to 0, the only state setupPlayer accepts.
        this.state.set(0);
        this.downstream.onPlayerReleased();
    }

    @Override
    public void onMediaPaused() {
        // From 3 or 5 downstream gets onMediaPaused. The first pause after setup, from 1, gets
        // onPlayerSetUp instead.
        if (state.compareAndSet(3, 4) || state.compareAndSet(5, 4)) {
            this.downstream.onMediaPaused();
        } else if (state.get() == 1) {
            this.state.set(4);
            this.downstream.onPlayerSetUp();
        }
    }

    @Override
    public void onPlaybackCompleted() {
        // Rewinds the controller to 0 without changing the state.
        this.engine.seekTo(0L);
        this.downstream.onPlaybackCompleted();
    }

    @Override
    public void onMediaSeek() {
        // Re-enables rendering and clears busy; state 5 goes back to savedState, and downstream is
        // told in every state.
        this.callback.setRunning(true);
        this.busy.compareAndSet(true, false);

        if (state.compareAndSet(5, savedState))
            this.downstream.onMediaSeek();
        else
            this.downstream.onMediaSeek();
    }

    boolean resumePlayback() {
        boolean success;
        // Any paused or seeking state moves to 2 before rendering is re-enabled and the controller
        // is started.
        if (state.compareAndSet(4, 2) || state.compareAndSet(5, 2) ||
                state.compareAndSet(6, 2)) {
            success = true;

            this.callback.setRunning(true);
            this.engine.start();
        } else {
            success = false;
        }
        return success;
    }

    boolean release() {
        boolean success = false;
        // Rejects 0 and 7, so it acts once per setup; the state is set to 7 before the controller
        // is released.
        if (state.get() == 0 || state.get() == 7)
            return false;
        success = true;

        this.state.set(7);
        this.engine.release();
        this.callback = null;

        return success;
    }

    boolean isPlaying() {
        return this.state.get() == 2;
    }

    boolean isPaused() {
        return ((this.state.get() == 4) ||
                (this.state.get() == 6) ||
                (this.state.get() == 5)
        );
    }

    boolean stopPlayback() {
        boolean success = false;

        // Allowed in 2, 4 and 5; the state is left for the controller's callbacks to change.
        if (state.get() != 2 && state.get() != 4 && state.get() != 5)
            return false;

        this.engine.finish();
        success = true;

        return success;
    }

    @Override public void onPreviewReady() { }
    @Override public void onSetupFailed() { }
    @Override public void onPauseRequested() { }
    @Override public void onPauseCompleted() { }
    /**
     * The controller is returned through its AudioOutputListener type.
     */
    AudioOutputListener getEngine() {
        return this.engine;
    }
}
