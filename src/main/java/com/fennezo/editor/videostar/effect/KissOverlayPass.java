/*
 * Gives an animated overlay filter a bitmap texture from the drawable resources. On loadProgram
 * the parent program is built first. Then onAfterDraw runs, loadTexture stores the texture id in
 * oTexture, and resetAnimation is called last.
 */
package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;

class KissOverlayPass extends AnimatedOverlayFilter {

    KissOverlayPass(FrameBufferRenderer renderer) {
        super(renderer, 23, 18);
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
        oTexture = GlUtils.loadTexture(R.drawable.kiss, DZDazzleApplication.getAppContext());
    }
}
