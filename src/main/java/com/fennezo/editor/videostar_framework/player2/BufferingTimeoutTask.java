/*
 * Fired by BufferingState's Timer after 75 ms; it counts as one completed seek by calling
 * onMediaSeek.
 */
package com.fennezo.editor.videostar_framework.player2;

import java.util.TimerTask;

class BufferingTimeoutTask extends TimerTask {
    final BufferingState state;

    BufferingTimeoutTask(BufferingState state) {
        this.state = state;
    }

    @Override
    public void run() {
        state.onMediaSeek();
    }
}
