/*
 * Posted to the main thread by seekToTime; it tells the effects view onStopped(true).
 */
package com.fennezo.editor.videostar_framework.player2;

class PlayerRetryTask implements Runnable {
    final VideoPlayer videoPlayer;

    PlayerRetryTask(VideoPlayer engine) {
        this.videoPlayer = engine;
    }

    @Override
    public void run() {
        videoPlayer.stateMachine.engineRef.onStopped(true);
    }
}
