/*
 * Entered when the holder is built and again when StoppedState sees the engine released. It
 * ignores most commands, and its errors count as setup failures.
 */
package com.fennezo.editor.videostar_framework.player2;

/**
 * Initial and final state. setUp starts the engine, and onPlayerSetUp moves to PausedState.
 */
public class ReleasedState extends PlaybackState {

    static final String TAG = StoppedState.class.getSimpleName();

    public ReleasedState(PlaybackStateHolder holder) {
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
    public void onError(String errorString) {
        // Errors here reach the effects view as onSetupFailed, not onError.
        holder.engineRef.onSetupFailed();
    }

    @Override
    public void setUp() {
        holder.owner.getEngine().startPlayback();
    }

    @Override
    public void onPlayerSetUp() {
        // Changes state before notifying, so calls made from onPlayerSetUp or onPreviewReady reach
        // PausedState.
        holder.changeState(new PausedState(holder));
        holder.engineRef.onPlayerSetUp();
        holder.engineRef.onPreviewReady();
    }

    @Override
    public void onMediaPaused() {
        // Pause notices are only logged, not passed on.
        super.logState(TAG + " media paused", true);
    }
}
