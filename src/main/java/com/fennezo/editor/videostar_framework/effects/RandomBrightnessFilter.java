/*
 * Pre-draw pass that sets the shader uniform cValue to a new random value on every draw. There is
 * no timing, so the value can change every frame.
 */
package com.fennezo.editor.videostar_framework.effects;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;

import java.nio.FloatBuffer;
import java.util.Random;

/**
 * Randomly adds a shift to the brightness.
 */
class RandomBrightnessFilter extends RenderPass {
    private int valueHandle;

    RandomBrightnessFilter(final FrameBufferRenderer glHelper) {
        super(glHelper, 12, 10, DrawPhase.PRE_DRAW);
    }

    private float randomBrightness() {
        // nextInt(50) returns 0 to 49, so the result is one of 0.00, 0.01, up to 0.49; each call
        // creates a new Random.
        return (new Random().nextInt(50)) / 100.0f;
    }

    @Override
    public void loadProgram(final boolean forceLoad) {
        super.loadProgram(forceLoad);

        // Looked up after super.loadProgram so that program.program refers to the loaded program.
        valueHandle = GlUtils.getUniformLocation(program.program, "cValue");
    }

    @Override
    public void draw(final float[] mvpMatrix, final FloatBuffer vertexBuffer, final int primitiveType, final int vertexCount, final float[] inputTexCoord, final FloatBuffer texVertexBuffer, final int texVertexOffset, final int texVertexStride) {
        applyTransform(mvpMatrix);
        glHelper.prepareBasicDraw(program, this.mvpMatrix, vertexBuffer, vertexCount, inputTexCoord, texVertexBuffer, texVertexOffset, texVertexStride);
        GlUtils.setUniform1f(valueHandle, randomBrightness());
        glHelper.drawBasicIndexedClear(program, mesh.indexCount, mesh.indexBuffer);
    }

}
