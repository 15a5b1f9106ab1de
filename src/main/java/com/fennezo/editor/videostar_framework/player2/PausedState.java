/*
 * State for a prepared, paused player. Commands move it on to other states: play to PlayingState,
 * seekTo to BufferingState, seekToTime to SeekingState and stop to StoppedState. When entered from
 * PlayingPendingState, it replays the one request stored during the pause.
 */
package com.fennezo.editor.videostar_framework.player2;

public class PausedState extends PlaybackState {

    static final String TAG = PausedState.class.getSimpleName();

    public PausedState(PlaybackStateHolder holder) {
        super(holder);

        super.logState(TAG + " CS : pause constructor : ", false);
        holder.owner.getEngine().setListener(this);
    }

    @Override
    public void play() {
        super.logState(TAG + "CS : pause CA play", false);
        // The state changes before the engine call because each state's constructor registers
        // itself as the engine listener, so the engine's replies reach PlayingState.
        holder.changeState(new PlayingState(holder));
        holder.owner.getEngine().resumePlayback();

    }

    @Override
    public void updateRange(int inFrame, int outFrame) {
        // An empty range, where in equals out, is ignored.
        if (inFrame != outFrame)
            holder.owner.getSeekController().updateRange(inFrame, outFrame);
    }

    @Override
    public void seekTo(long timestamp) {
        lastPosition = timestamp / 1000;

        // BufferingState's constructor starts its timeout before the engine seek is issued.
        holder.changeState(new BufferingState(holder));
        holder.owner.getEngine().seekTo(timestamp);
    }

    @Override
    public boolean previewVideoFrame(long timestamp, boolean flag) {
        return false;
    }

    @Override
    public void pause() {
        super.logInfo(TAG + "pause called");
    }

    @Override
    public void seekToTime(long timestamp) {
        holder.changeState(new SeekingState(holder, timestamp));
    }

    @Override
    public void didTransitionFrom(PlaybackState oldState) {
        // Runs inside holder.changeState after this state has become current, so a replayed seek
        // moves on to BufferingState straight away.
        if (oldState instanceof PlayingPendingState) {
            PlayingPendingState playingPendingState = (PlayingPendingState) oldState;
            PendingAction p = playingPendingState.pending;
            if (p != null) {
                // replay the request that arrived while pausing: 1 range, 0 seek, otherwise preview
                if (p.type == 1)
                    updateRange(p.inFrame, p.outFrame);
                else if (p.type == 0)
                    seekTo(p.timestamp);
                else
                    previewVideoFrame(p.timestamp, true);
            }
        }
    }

    @Override
    public void stop() {
        super.logState(TAG + "CS : pause CA stop", false);
        holder.changeState(new StoppedState(holder));
        holder.owner.getEngine().releasePlayback();
    }

    @Override
    public void onPositionUpdate(long position) {
        super.onPositionUpdate(position);
        super.logState(TAG + " update postion in pause state", true);
    }

    @Override
    public void setUp() {
        new NullPointerException("initialize").printStackTrace();
    }

    @Override
    public void onMediaPaused() {
        // Passes the engine's pause notice on to the effects view.
        super.onMediaPaused();
    }

    @Override
    public void onMediaSeek() {
        // Seek completions are only logged here and cause no transition.
        super.logInfo(TAG + "onMediaSeek called ");
    }
}
