/*
 * Timer task that posts message 1 to the player's main-thread handler, so each position update
 * runs there.
 */
package com.fennezo.editor.videostar_framework.decoder;

import java.util.TimerTask;

class PositionTickTask extends TimerTask {

    final VideoPlayer player;

    PositionTickTask(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.handler.obtainMessage(1).sendToTarget();
    }
}
