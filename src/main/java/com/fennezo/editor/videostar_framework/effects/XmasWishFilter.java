package com.fennezo.editor.videostar_framework.effects;

import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.assets.ResourceFiles;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;

class XmasWishFilter extends OverlayBaseFilter {
    XmasWishFilter(final FrameBufferRenderer glHelper) {
        super(glHelper, 47, 18);
    }

    @Override
    public void loadProgram(final boolean forceLoad) {
        super.loadProgram(forceLoad);
        fetchUniforms();
        loadTexture();

        resetState();
    }

    /**
     * Reads two values from the themes resource: the first becomes the overlay texture id, the
     * second (the image's aspect ratio) the alpha passed to setScale on each draw.
     */
    @Override
    protected void loadTexture() {
        float[] data = ResourceFiles.loadTextureWithSize(ResourceFiles.getThemesPath(), MediaResource.XMAS_WISH);
        textureId = (int) data[0];
        alpha = data[1];
    }
}
