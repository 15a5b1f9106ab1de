/*
 * Posted by PlaybackController.play; when run, it sends willPlayerLoad(true) to the state
 * machine's current callback.
 */
package com.fennezo.editor.videostar.playback2;

class PlayerLoadTask implements Runnable {
    final PlaybackController controller;

    PlayerLoadTask(PlaybackController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.stateMachine.callback.willPlayerLoad(true);
    }
}
