/*
 * Runnable queued by initFlavour that, when it runs on the GL thread, reads the project's current
 * flavour id, looks it up in EffectCatalog and applies it to the renderer.
 */
package com.fennezo.editor.videostar.decode;

import com.fennezo.editor.videostar.effects.EffectCatalog;

class FlavourUpdateTask implements Runnable {

    final EffectsPlayer player;

    FlavourUpdateTask(EffectsPlayer effectsPlayer) {
        this.player = effectsPlayer;
    }

    @Override
    public void run() {
        this.player.renderer.applyFilter(EffectCatalog.getFlavourById(this.player.project.getFlavourId()));
    }
}
