/*
 * Draws after the frame with cValue stepping through 0, 1 and 2, at most one step per draw and
 * paced by a 25-per-second FrameRateLimiter.
 */
package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar.render.FrameRateLimiter;

import java.nio.FloatBuffer;

class PaletteCycleFilter extends EffectPass {
    private int cValueLocation;
    private int paletteIndex = 0;
    private final FrameRateLimiter frameTimer = FrameRateLimiter.ofRate(25);

    PaletteCycleFilter(FrameBufferRenderer gLContext) {
        super(gLContext, 6, 4, DrawPhase.POST_DRAW);
    }

    @Override
    public void loadProgram(boolean z) {
        super.loadProgram(z);
        this.cValueLocation = GlUtils.getUniformLocation(this.shaderProgram.program, "cValue");
    }

    @Override
    public void draw(float[] fArr, FloatBuffer floatBuffer, int i, int i2, float[] fArr2, FloatBuffer floatBuffer2, int i3, int i4) {
        // Advancing before the upload means a new step shows in the same draw.
        onPrepare();
        applyTransform(fArr);
        glRenderer.prepareBasicDraw(this.shaderProgram, this.mvpMatrix, floatBuffer, i2, fArr2, floatBuffer2, i3, i4);
        GlUtils.setUniform1f(this.cValueLocation, (float) this.paletteIndex);
        glRenderer.drawBasicIndexedClear(this.shaderProgram, mesh.indexCount, mesh.indexBuffer);
    }

    @Override
    protected void onPrepare() {
        if (this.frameTimer.tryTick()) {
            // Wraps after 2, giving 0, 1, 2, 0 …, and the index reaches the shader as a float.
            this.paletteIndex = (this.paletteIndex + 1) % 3;
        }
    }
}
