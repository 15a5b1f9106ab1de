/*
 * State while media plays. Seeking moves to BufferingState, pausing to PlayingPendingState,
 * stopping to StoppedState, and an engine-side pause goes straight to PausedState; each exit first
 * cancels the timer. Position updates go to the effects view, and completion resets the shared
 * position to 0 but keeps this state.
 */
package com.fennezo.editor.videostar_framework.player2;

import android.os.Handler;
import android.os.Looper;

import java.util.Timer;

public class PlayingState extends PlaybackState {

    static final String TAG = PlayingState.class.getSimpleName();
    Timer timer;
    /**
     * Reports lastPosition to the effects view on the main looper for each message it receives.
     */
    public Handler handler = new PlayingHandler(this, Looper.getMainLooper());

    public PlayingState(PlaybackStateHolder holder) {
        super(holder);

        super.logState(TAG + "CS : GDStatePlaying constructor", false);
        holder.owner.getEngine().setListener(this);
    }

    private void cancelTimer() {

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void play() {
        // Already playing, so play only logs.
        super.play();
        super.logState(TAG + " resume", true);
    }

    @Override
    public void seekTo(long position) {
        cancelTimer();
        // Stored divided by 1000, as PausedState and BufferingState store it.
        lastPosition = position / 1000;
        super.logState(PlaybackState.TAG + "CS : play CA seek player : " + position, false);
        holder.changeState(new BufferingState(holder));
        holder.owner.getEngine().seekTo(position);

    }

    @Override
    public boolean previewVideoFrame(long position, boolean flag) {
        cancelTimer();
        super.logState(TAG + " previewVideoFrame", true);
        return super.previewVideoFrame(position, flag);
    }

    @Override
    public void pause() {
        cancelTimer();
        super.logState(PlaybackState.TAG + "CS : play CA pause", false);
        // The effects view hears of the request before the state change. PlayingPendingState's
        // constructor then registers that state as the engine listener before pausePlayback runs,
        // so the pause reply reaches it.
        holder.engineRef.onPauseRequested();
        holder.changeState(new PlayingPendingState(holder));
        holder.owner.getEngine().pausePlayback();

    }

    @Override
    public void stop() {
        cancelTimer();
        super.logState(PlaybackState.TAG + "CS : play CA stop", false);
        holder.changeState(new StoppedState(holder));
        holder.owner.getEngine().releasePlayback();
    }

    @Override
    public void onPositionUpdate(long position) {
        holder.engineRef.onPositionUpdate(position);
    }

    @Override
    public void onMediaPaused() {
        // Here the pause skips PlayingPendingState and enters PausedState directly.
        holder.changeState(new PausedState(holder));
        holder.engineRef.onMediaPaused();
    }

    @Override
    public void onPlaybackCompleted() {
        lastPosition = 0;
        cancelTimer();

        holder.engineRef.onPlaybackCompleted();
    }

    @Override
    public void onMediaSeek() {
    }
}
