/*
 * Turns player event codes into PlaybackCallback calls on the handler's thread. dispatch reads the
 * current listener under the object lock and posts a runnable, optionally delayed; when it runs,
 * deliver maps the code to one callback method and unboxes any argument. setListener swaps the
 * target for later posts, and release both clears the queue and nulls the listener, so dispatch
 * drops every event from then on.
 */
package com.fennezo.editor.videostar.decode;

import android.os.Handler;

/**
 * Posts player events to the listener on the handler's thread, so callers on decoder threads reach
 * the UI side safely. The listener is captured when an event is posted.
 */
class EventDispatcher {
    /**
     * Event codes read by deliver's switch; any other code is posted but calls nothing when it
     * runs.
     */
    static final int MEDIA_SEEK = 0;
    static final int BLOCK_CUT_SLIDER = 1;
    static final int BUFFERING_STATE = 2;
    static final int PLAYER_SETUP = 3;
    static final int PLAYER_RELEASED = 4;
    static final int PLAYER_RESTART = 5;
    static final int MEDIA_PAUSED = 6;
    static final int DECODER_ERROR = 7;
    static final int RESOLUTION_CHANGED = 8;
    static final int CUT_CONFLICT = 9;
    static final int EOS = 10;

    private final Handler handler;
    private PlaybackCallback listener;

    EventDispatcher(Handler handler, PlaybackCallback listener) {
        this.handler = handler;
        this.listener = listener;
    }

    void setListener(PlaybackCallback listener) {
        this.listener = listener;
    }

    /**
     * A delay of 0 still posts, so the callback runs after whatever the handler already has
     * queued, never inline.
     */
    void dispatch(int event, Object arg1, Object arg2) {
        dispatch(event, arg1, arg2, 0);
    }

    /**
     * BUFFERING_STATE takes a Boolean, DECODER_ERROR a String and RESOLUTION_CHANGED the width and
     * height as Integers. After release nothing is posted.
     */
    synchronized void dispatch(final int event, final Object arg1, final Object arg2, int delayMs) {
        // Capturing here means a setListener after posting does not redirect this event, and a
        // null listener drops it at once.
        final PlaybackCallback target = listener;
        if (target == null) {
            return;
        }
        // Posts with the same delay run in the order posted, so events keep the order callers
        // raised them in.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                deliver(target, event, arg1, arg2);
            }
        }, delayMs);
    }

    /**
     * Arguments are unboxed here, so a null Boolean for BUFFERING_STATE or a null Integer for
     * RESOLUTION_CHANGED throws on the handler thread.
     */
    private void deliver(PlaybackCallback target, int event, Object arg1, Object arg2) {
        switch (event) {
            case MEDIA_SEEK:
                target.onMediaSeek();
                break;
            case BLOCK_CUT_SLIDER:
                target.blockCutSlider();
                break;
            case BUFFERING_STATE:
                target.onBufferingStateChanged((Boolean) arg1);
                break;
            case PLAYER_SETUP:
                target.onPlayerSetUp();
                break;
            case PLAYER_RELEASED:
                target.onPlayerReleased();
                break;
            case PLAYER_RESTART:
                target.onPlayerRestart();
                break;
            case MEDIA_PAUSED:
                target.onMediaPaused();
                break;
            case DECODER_ERROR:
                target.onErrorFromDecoder((String) arg1);
                break;
            case RESOLUTION_CHANGED:
                // Rotation is always passed as 0 on this path.
                target.onVideoResolutionChanged((Integer) arg1, (Integer) arg2, 0);
                break;
            case CUT_CONFLICT:
                target.onCutConflict();
                break;
            case EOS:
                target.onEosReached();
                break;
        }
    }

    /**
     * Drops events still queued and the listener.
     */
    synchronized void release() {
        // The null token removes every pending callback and message on this handler, not just the
        // ones this dispatcher posted.
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
