/*
 * Guards a PlaybackEngine with an atomic state machine and relays engine events to an outer
 * PlaybackCallback. Commands check or compare-and-set the state and return false when it forbids
 * them; engine callbacks move the state on. Setup goes from NULL to SETTING_UP, and onMediaPaused
 * moves it to PAUSED and is reported as onPlayerSetUp. resume goes to PLAYING, and pause to
 * STOPPING until onMediaPaused returns to PAUSED. Seeks and scrubs pass through SEEKING and
 * SCRUBBING. stop holds RELEASING until onPlayerReleased resets to NULL.
 */
package com.fennezo.editor.videostar.decode;

import android.graphics.SurfaceTexture;
import android.util.Log;

import com.obnevex.multimedia.core.Movie;
import com.fennezo.editor.videostar.audio.AudioSink;
import com.fennezo.editor.videostar.encoder.AudioRenderer;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

final class PlaybackManager implements PlaybackCallback {
    private static final String tag = PlaybackManager.class.getSimpleName();

    private static final int STATE_NULL = 0;
    private static final int STATE_SETTING_UP = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_STOPPING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_SEEKING = 5;
    private static final int STATE_SCRUBBING = 6;
    private static final int STATE_RELEASING = 7;

    private final PlaybackCallback listener;
    private final PlaybackEngine engine;
    /**
     * Raised by tryStartSeek and cleared when a seek is reported or rejected; while set, position
     * updates are not relayed.
     */
    private final AtomicBoolean seekPending = new AtomicBoolean(false);
    /**
     * Set when end of stream stops playback; onMediaPaused consumes it and reports onEosReached
     * after the pause.
     */
    private final AtomicBoolean eosPending = new AtomicBoolean(false);
    private final AtomicInteger state = new AtomicInteger(STATE_NULL);
    /**
     * State restored when a seek completes; recorded only when entering SEEKING from another
     * state, so back-to-back seeks keep the first one.
     */
    private int stateBeforeSeek;
    /**
     * Assigned before the state check, so it is set even when setupPlayer throws; stop() clears
     * it.
     */
    private AudioRenderer source;

    PlaybackManager(Movie movie, PlaybackCallback cb) {
        listener = cb;
        engine = new PlaybackEngine(movie, this);
    }

    void setupPlayer(HashMap<String, Object> cfg, AudioRenderer src, HashMap<String, Object> drift, SurfaceTexture surface) {
        source = src;
        // Setup is allowed only from NULL; any other state throws with that state in the message.
        if (state.get() != STATE_NULL) {
            throw new IllegalStateException(state.get() + "->setupPlayer");
        }
        engine.setup(cfg, src, drift, surface);
        // Set before load, so an onMediaPaused that arrives during loading moves to PAUSED and is
        // reported as onPlayerSetUp.
        state.set(STATE_SETTING_UP);
        engine.load();
    }

    /**
     * Allows one outstanding seek at a time, only from a paused, seeking or scrubbing state; the
     * engine is not called.
     */
    boolean tryStartSeek() {
        return (state.get() == STATE_PAUSED || state.get() == STATE_SEEKING || state.get() == STATE_SCRUBBING) &&
                seekPending.compareAndSet(false, true);
    }

    boolean setSpeedMode(int speedMode) {
        if (state.get() == STATE_PLAYING || state.get() == STATE_PAUSED
                || state.get() == STATE_SEEKING || state.get() == STATE_SCRUBBING) {
            engine.setSpeedMode(speedMode);
            return true;
        }
        return false;
    }

    boolean seekTo(long position) {
        // The engine decides whether the seek is accepted; the renderer is told playback stopped
        // before any state change.
        if (engine.seekTo(position)) {
            source.setPlaying(false);
            if (state.get() != STATE_SEEKING) {
                stateBeforeSeek = state.get();
            }
            // From a paused-like state the seek is reported at once. From PLAYING, only the
            // engine's later onMediaSeek reports it and restores PLAYING.
            if (state.get() == STATE_PAUSED || state.get() == STATE_SEEKING || state.get() == STATE_SCRUBBING) {
                seekPending.compareAndSet(true, false);
                listener.onMediaSeek();
            }
            state.set(STATE_SEEKING);
            return true;
        }
        // A rejected seek also frees the slot taken by tryStartSeek.
        seekPending.set(false);
        return false;
    }

    boolean addAudioClip(File clip) {
        if (state.get() == STATE_PLAYING || state.get() == STATE_PAUSED || state.get() == STATE_SEEKING) {
            engine.addAudioClip(clip);
            return true;
        }
        return false;
    }

    boolean applySettings(HashMap<String, Object> settings) {
        engine.applySettings(settings);
        return true;
    }

    void setMixFactor(int factor) {
        engine.setMixFactor(factor);
    }

    boolean pause() {
        // PAUSED is reached only when the engine confirms through onMediaPaused.
        if (state.compareAndSet(STATE_PLAYING, STATE_STOPPING)) {
            engine.pause();
            source.setPlaying(false);
            return true;
        }
        return false;
    }

    boolean scrubTo(long position) {
        // The first compareAndSet only confirms the state is already SCRUBBING. The engine is
        // asked after the state has moved, and a false from it leaves SCRUBBING in place.
        return (state.compareAndSet(STATE_SCRUBBING, STATE_SCRUBBING)
                || state.compareAndSet(STATE_SEEKING, STATE_SCRUBBING)
                || state.compareAndSet(STATE_PAUSED, STATE_SCRUBBING))
                && engine.scrubTo(position);
    }

    boolean updateSettings(HashMap<String, Object> settings) {
        if (state.get() == STATE_PLAYING || state.get() == STATE_PAUSED
                || state.get() == STATE_SEEKING || state.get() == STATE_SCRUBBING) {
            engine.updateSettings(settings);
            return true;
        }
        return false;
    }

    void setSpeedEffect(int effectId) {
        engine.setSpeedEffect(effectId);
    }

    void setPosition(long pos) {
        engine.setPosition(pos);
    }

    boolean resume() {
        // Works from any of the three paused-like states, but not from STOPPING before the engine
        // has confirmed the pause.
        if (state.compareAndSet(STATE_PAUSED, STATE_PLAYING)
                || state.compareAndSet(STATE_SEEKING, STATE_PLAYING)
                || state.compareAndSet(STATE_SCRUBBING, STATE_PLAYING)) {
            source.setPlaying(true);
            engine.resume();
            return true;
        }
        return false;
    }

    boolean stop() {
        if (state.get() != STATE_NULL && state.get() != STATE_RELEASING) {
            // RELEASING holds until onPlayerReleased sets NULL, which makes a second stop return
            // false.
            state.set(STATE_RELEASING);
            engine.release();
            source = null;
            return true;
        }
        return false;
    }

    boolean isPlaying() {
        return state.get() == STATE_PLAYING;
    }

    boolean isPaused() {
        // SEEKING counts as paused even when the seek began during playback.
        return state.get() == STATE_PAUSED
                || state.get() == STATE_SCRUBBING
                || state.get() == STATE_SEEKING;
    }

    boolean removeAudioClip() {
        // Unlike the settings methods, SCRUBBING is refused here and in addAudioClip.
        if (state.get() == STATE_PLAYING || state.get() == STATE_PAUSED || state.get() == STATE_SEEKING) {
            engine.removeAudioClip();
            return true;
        }
        Log.w(tag, "removeAudioClip: invalid state " + state.get());
        return false;
    }

    /**
     * The engine itself is handed out as the AudioSink.
     */
    AudioSink getEngine() {
        return engine;
    }

    long getPosition() {
        return engine.getPosition();
    }

    @Override
    public void onBufferingStateChanged(boolean isBuffering) {
        listener.onBufferingStateChanged(isBuffering);
    }

    @Override
    public void blockCutSlider() {

    }

    @Override
    public void onCutConflict() {

    }

    @Override
    public void onEosReached() {
        Log.i(tag, "onEosReached: " + state.get());
        // Only a playing player reacts: it moves to STOPPING as pause does, and the end of stream
        // is reported after the engine confirms the pause.
        if (state.compareAndSet(STATE_PLAYING, STATE_STOPPING)) {
            eosPending.set(true);
            engine.handleEndOfStream();
        }
    }

    @Override
    public void onErrorFromDecoder(String error) {
        Log.d(tag, "onErrorFromDecoder: " + error);
        listener.onErrorFromDecoder(error);
    }

    @Override
    public void onMediaPaused() {
        // STOPPING or SEEKING to PAUSED reports the pause, then onEosReached if end of stream
        // caused the stop.
        if (state.compareAndSet(STATE_STOPPING, STATE_PAUSED)
                || state.compareAndSet(STATE_SEEKING, STATE_PAUSED)) {
            listener.onMediaPaused();
            if (eosPending.compareAndSet(true, false)) {
                listener.onEosReached();
            }
        } else if (state.compareAndSet(STATE_SETTING_UP, STATE_PAUSED)) {
            listener.onPlayerSetUp();
        }
    }

    @Override
    public void onMediaSeek() {
        seekPending.compareAndSet(true, false);
        // Restores the state saved in seekTo, for example PLAYING; a state that is no longer
        // SEEKING, such as SCRUBBING, is left as it is.
        if (state.compareAndSet(STATE_SEEKING, stateBeforeSeek)) {

        }
        // The renderer plays only when the restored state is PLAYING.
        source.setPlaying(state.get() == STATE_PLAYING);
        listener.onMediaSeek();
    }

    @Override
    public void onPlayerReleased() {
        state.set(STATE_NULL);
        listener.onPlayerReleased();
        Log.i(tag, "onPlayerReleased: player released");
    }

    @Override
    public void onPlayerRestart() {

    }

    @Override
    public void onPlayerSetUp() {

    }

    @Override
    public void onSyncFrameAvailable() {
        // Sync frames are dropped while NULL, STOPPING, PAUSED or RELEASING.
        if (state.get() == STATE_PLAYING || state.get() == STATE_SCRUBBING
                || state.get() == STATE_SEEKING || state.get() == STATE_SETTING_UP) {
            listener.onSyncFrameAvailable();
        }
    }

    @Override
    public void onUpdatePosition(long position) {
        // Positions are dropped while a seek claimed by tryStartSeek is still outstanding.
        if (state.get() == STATE_PLAYING && !seekPending.get()) {
            listener.onUpdatePosition(position);
        }
    }

    @Override
    public void onVideoResolutionChanged(int w, int h, int rot) {
        listener.onVideoResolutionChanged(w, h, rot);
    }

    @Override
    public void willPlayerLoad(boolean forPlayback) {

    }

    @Override
    public void didPlayerLoad() {

    }

    @Override
    public void didPlayerLoadWithError() {

    }

    @Override
    public void willPlayerPause() {

    }

    @Override
    public void didPlayerPause() {

    }
}
