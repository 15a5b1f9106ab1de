/*
 * Posted by PlaybackController.reset; it reads the state machine's callback only when it runs,
 * then calls willPlayerLoad(true).
 */
package com.fennezo.editor.videostar.playback2;

class PlayerLoadRetryTask implements Runnable {
    final PlaybackController controller;

    PlayerLoadRetryTask(PlaybackController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.stateMachine.callback.willPlayerLoad(true);
    }
}
