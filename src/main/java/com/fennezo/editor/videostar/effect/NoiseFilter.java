/*
 * Draws before the frame with a cValue uniform set to a new random value on every draw.
 */
package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;

import java.nio.FloatBuffer;
import java.util.Random;

class NoiseFilter extends EffectPass {
    private int cValueLocation;

    NoiseFilter(FrameBufferRenderer gLContext) {
        super(gLContext, 12, 10, DrawPhase.PRE_DRAW);
    }

    private float randomValue() {
        // nextInt(50) returns 0 to 49, so the value is one of 0.00, 0.01 … 0.49 and never 0.5; a
        // new Random is built on every call.
        return ((float) new Random().nextInt(50)) / 100.0f;
    }

    @Override
    public void loadProgram(boolean z) {
        super.loadProgram(z);
        this.cValueLocation = GlUtils.getUniformLocation(this.shaderProgram.program, "cValue");
    }

    @Override
    public void draw(float[] fArr, FloatBuffer floatBuffer, int i, int i2, float[] fArr2, FloatBuffer floatBuffer2, int i3, int i4) {
        applyTransform(fArr);
        glRenderer.prepareBasicDraw(this.shaderProgram, this.mvpMatrix, floatBuffer, i2, fArr2, floatBuffer2, i3, i4);
        // Set between prepareBasicDraw and drawBasicIndexedClear so that this draw uses the fresh value.
        GlUtils.setUniform1f(this.cValueLocation, randomValue());
        glRenderer.drawBasicIndexedClear(this.shaderProgram, mesh.indexCount, mesh.indexBuffer);
    }
}
