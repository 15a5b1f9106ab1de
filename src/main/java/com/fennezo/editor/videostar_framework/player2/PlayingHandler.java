/*
 * Main-looper handler that, for any message whatever its code, reports the shared lastPosition to
 * the effects view as the current position.
 */
package com.fennezo.editor.videostar_framework.player2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class PlayingHandler extends Handler {
    final PlayingState playingState;

    PlayingHandler(PlayingState playingState, Looper looper) {
        super(looper);
        this.playingState = playingState;
    }

    @Override
    public void handleMessage(Message msg) {
        playingState.holder.engineRef.onPositionUpdate(PlaybackState.lastPosition);
    }
}
