/*
 * Draws before the frame with a cValue uniform that flips between 0 and 1 every second draw,
 * counted by draws and not by a clock.
 */
package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;

import java.nio.FloatBuffer;

class FlickerFilter2 extends EffectPass {
    private float intensity = 0.0f;
    private int cValueLocation;
    /**
     * Holds 0 or 1; the intensity flips only on a draw that finds it at 0.
     */
    private int frameToggle;

    FlickerFilter2(FrameBufferRenderer gLContext) {
        super(gLContext, 36, 25, DrawPhase.PRE_DRAW);
    }

    @Override
    public void loadProgram(boolean z) {
        super.loadProgram(z);
        // Looked up after super.loadProgram, because it needs the compiled shaderProgram.
        this.cValueLocation = GlUtils.getUniformLocation(this.shaderProgram.program, "cValue");
    }

    @Override
    public void draw(float[] fArr, FloatBuffer floatBuffer, int i, int i2, float[] fArr2, FloatBuffer floatBuffer2, int i3, int i4) {
        // toggle the intensity every other frame
        if (this.frameToggle == 0) {
            // From a fresh instance, draws 1 and 2 use 1.0, draws 3 and 4 use 0.0, and draws 5 and
            // 6 use 1.0 again.
            this.intensity = 1.0f - this.intensity;
            this.frameToggle = 1;
        } else {
            this.frameToggle = 0;
        }
        applyTransform(fArr);
        glRenderer.prepareBasicDraw(this.shaderProgram, this.mvpMatrix, floatBuffer, i2, fArr2, floatBuffer2, i3, i4);
        GlUtils.setUniform1f(this.cValueLocation, this.intensity);
        glRenderer.drawBasicIndexedClear(this.shaderProgram, mesh.indexCount, mesh.indexBuffer);
    }
}
