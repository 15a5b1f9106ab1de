/*
 * Draws the BOOM themes image as a pulsing overlay with pass id 20 and shader 18.
 * OverlayBaseFilter supplies the uniform lookup, scale animation and drawing, and this subclass
 * only names the texture.
 */
package com.fennezo.editor.videostar_framework.effects;

import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.assets.ResourceFiles;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;

class BoomFilter extends OverlayBaseFilter {
    BoomFilter(final FrameBufferRenderer glHelper) {
        super(glHelper, 20, 18);
    }

    @Override
    public void loadProgram(final boolean forceLoad) {
        super.loadProgram(forceLoad);
        fetchUniforms();
        loadTexture();

        resetState();
    }

    @Override
    protected void loadTexture() {
        // The id stored here is the one the base release deletes.
        textureId = ResourceFiles.loadTexture(ResourceFiles.getThemesPath(), MediaResource.BOOM);
    }
}
