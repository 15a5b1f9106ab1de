/*
 * State held while one or more seeks are in flight. The constructor sets the outstanding-seek
 * count to 1 and schedules a 75 ms timeout. Each later seekTo adds one, and each onMediaSeek,
 * whether from the engine or from the timeout, subtracts one. When the count reaches zero the
 * state moves to PlayingState or PausedState, depending on nextState, and reports onMediaSeek to
 * the effects view. The lock guards the count, the active flag and the timer, because the timeout
 * runs on the Timer thread.
 */
package com.fennezo.editor.videostar_framework.player2;

import java.util.Timer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BufferingState extends PlaybackState {


    private static final String TAG = BufferingState.class.getSimpleName();
    /**
     * Static: shared by all instances and reset to 1 by each constructor.
     */
    private static int activeSeeks;

    /**
     * 0 means resume playing and any other value means settle paused; didTransitionFrom and play
     * set it.
     */
    private int nextState = -1;
    private final Lock lock = new ReentrantLock();
    private boolean active = false;
    private Timer timer;

    public BufferingState(PlaybackStateHolder holder) {
        super(holder);
        active = true;
        holder.owner.getEngine().setListener(this);
        timer = new Timer();
        activeSeeks = 1;
        timer.schedule(new BufferingTimeoutTask(this), 75);
    }


    @Override
    public void play() {
        holder.owner.getEngine().resumePlayback();
        nextState = 0;
    }


    @Override
    public void seekTo(long timestamp) {
        try {
            lock.lock();
            active = true;
            activeSeeks++;
        } finally {
            lock.unlock();
        }
        lastPosition = timestamp / 1000;
        holder.owner.getEngine().seekTo(timestamp);
    }

    @Override
    public boolean previewVideoFrame(long timestamp, boolean flag) {
        return true;
    }


    @Override
    public void pause() {
        super.logInfo("Seek!");
    }

    @Override
    public void didTransitionFrom(PlaybackState oldState) {
        super.didTransitionFrom(oldState);
        if (oldState instanceof PlayingState) {
            nextState = 0;
        } else {
            nextState = 1;
        }
    }

    @Override
    public void stop() {
        try {
            lock.lock();
            active = false;
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } finally {
            lock.unlock();
        }
        holder.changeState(new StoppedState(holder));
        holder.owner.getEngine().releasePlayback();
    }

    @Override
    public void onPositionUpdate(long position) {
    }

    @Override
    public void onMediaSeek() {
        try {
            lock.lock();
            // Once the state is inactive, after a finished count or after stop, late seek
            // callbacks and the timeout are ignored.
            if (!active) return;
            activeSeeks--;
            // The first callback cancels the single scheduled timeout, so the timeout fires at
            // most once.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            if (activeSeeks == 0) {
                active = false;
                if (nextState == 0)
                    holder.changeState(new PlayingState(holder));
                else
                    holder.changeState(new PausedState(holder));
                holder.engineRef.onMediaSeek();
            }
        } finally {
            lock.unlock();
        }
    }


}
