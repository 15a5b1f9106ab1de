package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.assets.ResourceFiles;

class LoveOverlayPass extends AnimatedOverlayFilter {

    LoveOverlayPass(FrameBufferRenderer renderer) {
        super(renderer, 41, 18);
    }

    @Override
    public void loadProgram(boolean isExternalTexture) {
        super.loadProgram(isExternalTexture);
        onAfterDraw();
        loadTexture();
        resetAnimation();
    }

    @Override
    protected void loadTexture() {
        float[] tex = ResourceFiles.loadTextureWithSize(ResourceFiles.getThemesPath(), MediaResource.LOVE_YOU);
        // The array holds the texture id first, then the image's aspect ratio as the scale. Fewer
        // than two entries throws.
        oTexture = (int) tex[0];
        sTexture = tex[1];
    }

}
