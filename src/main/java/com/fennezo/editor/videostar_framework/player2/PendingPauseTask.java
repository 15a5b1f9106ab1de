/*
 * Posted by PlayingPendingState 100 ms after entry, so the pause completes even if the engine
 * never reports it.
 */
package com.fennezo.editor.videostar_framework.player2;

class PendingPauseTask implements Runnable {
    final PlayingPendingState pendingState;

    PendingPauseTask(PlayingPendingState pendingState) {
        this.pendingState = pendingState;
    }

    @Override
    public void run() {
        pendingState.onMediaPaused();
    }
}
