/*
 * Seeks by restarting the engine. On entry it becomes the engine listener and releases playback.
 * On release it starts playback again, and once set up it seeks to the stored time. When that seek
 * ends it enters PausedState and reports the preview as ready.
 */
package com.fennezo.editor.videostar_framework.player2;

public class SeekingState extends PlaybackState {

    static final String TAG = SeekingState.class.getSimpleName();
    long seekTS;

    public SeekingState(PlaybackStateHolder holder, long timestamp) {
        super(holder);
        seekTS = timestamp;
        super.logState(TAG + "contrsycotro ", false);
    }

    @Override
    public void didTransitionFrom(PlaybackState oldState) {
        super.logState(TAG + "didTransitionFrom ", false);
        // The listener is set here rather than in the constructor, so the release reply reaches
        // this state.
        holder.owner.getEngine().setListener(this);
        holder.owner.getEngine().releasePlayback();
    }

    @Override
    public void onPlayerSetUp() {
        super.logState(TAG + " onPlayerSetUp " + seekTS, false);
        holder.owner.getEngine().seekTo(seekTS);
    }

    @Override
    public void onPlayerReleased() {
        super.logState(TAG + "onPlayerReleased ", false);
        holder.owner.getEngine().startPlayback();

    }

    @Override
    public void onMediaSeek() {
        super.logState(TAG + "onMediaSeek ", false);

        holder.changeState(new PausedState(holder));

        holder.engineRef.onPreviewReady();
    }
}
