/*
 * AnimatedOverlayFilter, built for id 20, whose zoom texture is the boom drawable loaded through
 * GlUtils with the application context.
 */
package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;

class BoomOverlayFilter extends AnimatedOverlayFilter {
    BoomOverlayFilter(FrameBufferRenderer glContext) {
        super(glContext, 20, 18);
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
        this.oTexture = GlUtils.loadTexture(R.drawable.boom, DZDazzleApplication.getAppContext());
    }
}
