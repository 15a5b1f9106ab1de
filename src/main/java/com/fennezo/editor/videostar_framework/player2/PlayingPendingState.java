/*
 * State between a pause request and its completion. Requests for a range, a seek or a frame
 * preview are stored, each replacing the last, and PausedState replays the stored one on entry.
 * play, pause, stop and position updates only log.
 */
package com.fennezo.editor.videostar_framework.player2;

import android.os.Handler;
import android.os.Looper;

public class PlayingPendingState extends PlaybackState {

    static final String TAG = PlayingPendingState.class.getSimpleName();
    public PendingAction pending;
    Runnable pauseTask = new PendingPauseTask(this);
    /**
     * Main-looper handler holding the 100 ms fallback that calls onMediaPaused if the engine does
     * not.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    public PlayingPendingState(PlaybackStateHolder holder) {
        super(holder);

        handler.postDelayed(pauseTask, 100);
        super.logState(TAG + "constructor", false);
        holder.owner.getEngine().setListener(this);
    }

    @Override
    public void play() {
        super.logInfo(TAG + "resume called");
    }


    @Override
    public void updateRange(int inFrame, int outFrame) {
        pending = new PendingAction(1);
        pending.setRange(inFrame, outFrame);
    }

    @Override
    public void seekTo(long timestamp) {
        pending = new PendingAction(0);
        pending.setTimestamp(timestamp);
    }

    @Override
    public boolean previewVideoFrame(long timestamp, boolean flag) {
        pending = new PendingAction(2);
        pending.setTimestamp(timestamp);
        return false;
    }

    @Override
    public void pause() {
        super.logInfo(TAG + "resume called");
    }

    @Override
    public void stop() {
        super.logState(TAG + " stop invalid", true);
    }

    @Override
    public void onPositionUpdate(long position) {
        super.logInfo(TAG + "resume called");
    }

    @Override
    public void onMediaPaused() {
        super.logState(TAG + ": media paused changes state", false);
        holder.engineRef.onPauseCompleted();
        // Removing the fallback stops a second completion when the engine reported first.
        handler.removeCallbacks(pauseTask);
        holder.changeState(new PausedState(holder));
        holder.engineRef.onMediaPaused();
        // Cleared only after changeState, because PausedState reads pending during the transition.
        pending = null;
    }

}
