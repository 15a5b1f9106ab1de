/*
 * Handler that, for any message on its looper, reports the static lastPosition through the playing
 * state's controller callback; the message content is ignored.
 */
package com.fennezo.editor.videostar.playback2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class PositionHandler extends Handler {

    final PlayingState owner;


    PositionHandler(PlayingState owner, Looper looper) {
        super(looper);
        this.owner=owner;
    }

    @Override
    public void handleMessage(Message msg) {
        owner.controller.callback.onUpdatePosition(PlayerState.lastPosition);
    }

}
