/*
 * Overlays the POW image through the OverlayBaseFilter base class, supplying only which texture to
 * load.
 */
package com.fennezo.editor.videostar_framework.effects;

import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.assets.ResourceFiles;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;

class PowFilter extends OverlayBaseFilter {
    PowFilter(FrameBufferRenderer renderer) {
        super(renderer, 43, 18);
    }

    @Override
    public void loadProgram(boolean forceReload) {
        // After the base program loads, uniforms are fetched first, then the texture is loaded,
        // then resetState runs. The same order appears in SmileyFilter.
        super.loadProgram(forceReload);
        fetchUniforms();
        loadTexture();
        resetState();
    }

    @Override
    protected void loadTexture() {
        textureId = ResourceFiles.loadTexture(ResourceFiles.getThemesPath(), MediaResource.POW);
    }

}
