package com.fennezo.editor.videostar_framework.player2;

/**
 * Posted to the main thread by setUpPlayer. It tells the effects view onStopped(true).
 */
class PlayerRefreshTask implements Runnable {
    final VideoPlayer videoPlayer;

    PlayerRefreshTask(VideoPlayer engine) {
        this.videoPlayer = engine;
    }

    @Override
    public void run() {
        videoPlayer.stateMachine.engineRef.onStopped(true);
    }
}
