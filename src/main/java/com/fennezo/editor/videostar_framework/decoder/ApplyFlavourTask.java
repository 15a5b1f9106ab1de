/*
 * Runnable that, on the GL view's thread where applyFlavour queues it, looks up the movie's
 * current flavour preset and hands it to the renderer.
 */
package com.fennezo.editor.videostar_framework.decoder;

import com.fennezo.editor.videostar_framework.util.FilterPresets;

class ApplyFlavourTask implements Runnable {
    final VideoPlayer player;

    ApplyFlavourTask(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.renderer.setParams(FilterPresets.getFlavourById(player.mediaSource.getFlavourId()));
    }
}
