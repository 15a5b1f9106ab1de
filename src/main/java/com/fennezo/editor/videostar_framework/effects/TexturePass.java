package com.fennezo.editor.videostar_framework.effects;

import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.assets.ResourceFiles;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;

class TexturePass extends OverlayBaseFilter {

    TexturePass(FrameBufferRenderer helper) {
        super(helper, 41, 18);
    }

    /**
     * Uniforms can only be fetched once the program exists; the texture and state are set up after
     * that.
     */
    @Override
    public void loadProgram(boolean source) {
        super.loadProgram(source);
        fetchUniforms();
        loadTexture();
        resetState();
    }

    @Override
    protected void loadTexture() {
        // The resource must hold at least two values: the first becomes the texture id, the second
        // (the image's aspect ratio) alpha.
        float[] textureIds = ResourceFiles.loadTextureWithSize(ResourceFiles.getThemesPath(), MediaResource.LOVE_YOU);
        textureId = (int) textureIds[0];
        alpha = textureIds[1];
    }

}
