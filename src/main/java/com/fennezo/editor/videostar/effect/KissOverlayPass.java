package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.opengl.GlContext;
import com.fennezo.editor.videostar.opengl.GlUtil;

class KissOverlayPass extends AnimatedOverlayFilter {

    KissOverlayPass(GlContext renderer) {
        super(renderer, 23, 18);
    }

    @Override
    public void loadProgram(boolean isExternalTexture) {
        // The program loads first, then the hook and texture. The animation restarts on every
        // reload.
        super.loadProgram(isExternalTexture);
        onAfterDraw();
        loadTexture();
        resetAnimation();
    }

    @Override
    protected void loadTexture() {
        texture = GlUtil.loadTextureFromResource(R.drawable.kiss);
    }
}
