/*
 * Runnable queued on the GL thread by loadFlavour that applies the stored filter settings to the
 * player's renderer, which must exist when it runs.
 */
package com.fennezo.editor.videostar.decode;

import java.util.HashMap;

class FilterUpdateTask implements Runnable {

    final EffectsPlayer owner;
    final HashMap filters;

    FilterUpdateTask(EffectsPlayer owner, HashMap filters) {
        this.owner = owner;
        this.filters = filters;
    }

    @Override
    public void run() {
        owner.renderer.applyFilter(filters);
    }
}
