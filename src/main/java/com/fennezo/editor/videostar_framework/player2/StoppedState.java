/*
 * Waits for the engine to finish releasing after a stop, then moves to ReleasedState and notifies
 * the effects view. seekToTime is ignored here instead of printing a stack trace.
 */
package com.fennezo.editor.videostar_framework.player2;

public class StoppedState extends PlaybackState {

    static final String TAG = StoppedState.class.getSimpleName();

    public StoppedState(PlaybackStateHolder holder) {
        super(holder);
        holder.owner.getEngine().setListener(this);
    }

    @Override
    public void willTransitionTo(PlaybackState newState) {

    }

    @Override
    public boolean previewVideoFrame(long timestamp, boolean flag) {
        super.logState(TAG + " previewVideoFrame", true);
        return super.previewVideoFrame(timestamp, flag);
    }

    @Override
    public void seekToTime(long timestamp) {

    }

    @Override
    public void onPlayerReleased() {

        holder.changeState(new ReleasedState(holder));
        holder.engineRef.onPlayerReleased();
    }
}
