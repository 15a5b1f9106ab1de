/*
 * Timer-thread task that only posts message 1 to the player's main-thread handler, where the
 * polling work runs.
 */
package com.fennezo.editor.videostar.decode;

import java.util.TimerTask;

class PositionTimerTask extends TimerTask {

    final EffectsPlayer player;

    PositionTimerTask( EffectsPlayer effectsPlayer) {
        this.player = effectsPlayer;
    }

    @Override
    public void run() {
        player.uiHandler.obtainMessage(1).sendToTarget();
    }
}
