/*
 * Main-looper handler that, for any message, reads the player's position in milliseconds, reports
 * it to the listener, and passes it as microseconds to the effect observer and seek controller.
 */
package com.fennezo.editor.videostar_framework.decoder;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class PlayerHandler extends Handler {

    final VideoPlayer player;

    PlayerHandler(VideoPlayer player, Looper mainLooper) {
        super(mainLooper);
        this.player = player;
    }

    @Override
    public void handleMessage(Message msg) {
        long position = player.getCurrentPosition();
        player.listener.onPositionUpdate(position);
        player.effectObserver.checkEffectConflict(position * 1000);
        player.videoSync.seekWithinTrack(position * 1000);
    }
}
