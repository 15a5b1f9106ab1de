/*
 * Timer task that sends the fragment's position in whole seconds to its progress listener on each
 * tick, except while a seek is in progress.
 */
package com.fennezo.editor.videostar_framework.player;

import java.util.TimerTask;

class PlaybackProgressTask extends TimerTask {
    final PlayerFragment player;

    PlaybackProgressTask(PlayerFragment player) {
        this.player = player;
    }

    @Override
    public void run() {
        // A tick during a seek reports nothing. onMediaSeek clears the flag, and the next tick
        // reports again.
        if (player.seeking) {
            return;
        }

        if (player.progressListener != null) {
            player.progressListener.onProgress(player.getPositionSeconds());
        }
    }
}
