/*
 * Draws the BE_MINE themes image as a pulsing overlay with pass id 42 and shader 18.
 * OverlayBaseFilter does the uniform lookup, the scale animation and the drawing, and this class
 * only chooses the texture.
 */
package com.fennezo.editor.videostar_framework.effects;

import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.assets.ResourceFiles;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;

class BeMineFilter extends OverlayBaseFilter {
    BeMineFilter(final FrameBufferRenderer glHelper) {
        super(glHelper, 42, 18);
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
        // The texture comes from the themes path, and release in the base class deletes this id.
        textureId = ResourceFiles.loadTexture(ResourceFiles.getThemesPath(), MediaResource.BE_MINE);
    }
}
