/*
 * Main-thread handler for timer ticks. Each message resyncs effects at the current position and,
 * while that is within the movie, reports the position divided by 1000 to the listener and checks
 * effect and cut conflicts.
 */
package com.fennezo.editor.videostar.decode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class PositionHandler extends Handler {

    final EffectsPlayer player;

    PositionHandler(EffectsPlayer player, Looper mainLooper) {
        super(mainLooper);
        this.player = player;
    }

    @Override
    public void handleMessage(Message inputMessage) {
        long position = player.getPosition(true);
        if(player.getCurrentPosition() <= player.project.getDuration()) {
            // Example: a position of 2500000 is reported as 2500.
            player.eventListener.onUpdatePosition(position / 1000);
            player.effectObserver.checkEffectConflict(position);
            player.cutObserver.checkCutConflict(position);
        }
    }
}
