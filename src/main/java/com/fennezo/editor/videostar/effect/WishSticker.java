package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.assets.ResourceFiles;

class WishSticker extends AnimatedOverlayFilter
{
    WishSticker(FrameBufferRenderer glContext)
    {
        super(glContext, 47, 18);
    }

    @Override
    public void loadProgram(boolean reload)
    {
        super.loadProgram(reload);
        this.onAfterDraw();
        this.loadTexture();
        this.resetAnimation();
    }

    @Override
    protected void loadTexture()
    {
        // Needs at least two entries: index 0 is the texture and index 1 the image's aspect ratio,
        // the scale. A shorter array throws ArrayIndexOutOfBoundsException.
        float[] ids = ResourceFiles.loadTextureWithSize(
                ResourceFiles.getThemesPath(),
                MediaResource.XMAS_WISH);
        this.oTexture = (int) ids[0];
        this.sTexture = ids[1];
    }
}
