/*
 * Runnable that hands a filter parameter map to the player's renderer; loadMedia queues it on the
 * GL view's thread.
 */
package com.fennezo.editor.videostar_framework.decoder;

import java.util.HashMap;

class FilterUpdateTask implements Runnable {

    final HashMap filters;
    final VideoPlayer player;

    FilterUpdateTask(VideoPlayer player, HashMap filters) {
        this.player = player;
        this.filters = filters;
    }

    @Override
    public void run() {
        player.renderer.setParams(filters);
    }
}
