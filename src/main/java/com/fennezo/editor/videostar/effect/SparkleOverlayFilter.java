/*
 * AnimatedOverlayFilter for id 42 whose zoom texture is MediaResource.BE_MINE, loaded from the
 * themes path through ResourceFiles instead of from a drawable.
 */
package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.assets.ResourceFiles;

class SparkleOverlayFilter extends AnimatedOverlayFilter {
    SparkleOverlayFilter(FrameBufferRenderer glContext) {
        super(glContext, 42, 18);
    }

    @Override
    public void loadProgram(boolean z) {
        // The base loadProgram already runs these three steps; this override runs them once more
        // after it.
        super.loadProgram(z);
        onAfterDraw();
        loadTexture();
        resetAnimation();
    }

    @Override
    protected void loadTexture() {
        this.oTexture = ResourceFiles.loadTexture(ResourceFiles.getThemesPath(), MediaResource.BE_MINE);
    }
}
