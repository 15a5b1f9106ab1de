/*
 * Draws one pass that feeds a random strength into the shader uniform cValue. Each draw refreshes
 * the strength through beforeDraw, applies the transform, prepares vertex and texture attributes,
 * binds the uniform and issues an indexed draw. The uniform location is cached once in
 * loadProgram.
 */
package com.fennezo.editor.videostar_framework.effects;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar_framework.renderer.Throttle;

import java.nio.FloatBuffer;

class PulseEffect extends RenderPass {
    /**
     * Starts at 0.5, outside the range beforeDraw produces, and keeps that value until the
     * throttle first fires.
     */
    private float randomStrength = 0.5f;
    private final Throttle ticker = Throttle.ofFps(25);
    private int cValueLocation;

    PulseEffect(FrameBufferRenderer renderer) {
        super(renderer, 33, 22, DrawPhase.PRE_DRAW);
    }

    @Override
    public void loadProgram(boolean isExternalOES) {
        // Uniform lookup reads program.program, so it must run after super.loadProgram has built
        // the program.
        super.loadProgram(isExternalOES);
        fetchUniforms();
    }

    @Override
    public void draw(float[] texMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, float[] texCoordTransform, FloatBuffer inputTexture, int coordsPerTex, int texStride) {
        // Between throttle ticks randomStrength is left unchanged, so consecutive frames send the
        // same cValue.
        beforeDraw();
        applyTransform(texMatrix);
        glHelper.prepareBasicDraw(program, mvpMatrix, vertexBuffer, vertexStride, texCoordTransform, inputTexture, coordsPerTex, texStride);
        bindUniforms();
        glHelper.drawBasicIndexedClear(program, mesh.indexCount, mesh.indexBuffer);
    }

    @Override
    protected void beforeDraw() {
        // Pick a new random strength in [0.02, 0.10) whenever the throttle fires
        if (ticker.tick()) {
            randomStrength = (float) Math.random();
            // Worked example: a random 0.5 becomes 0.5 * 0.08 + 0.02 = 0.06.
            randomStrength = (randomStrength * 0.08f) + 0.02f;
        }
    }

    @Override
    protected void bindUniforms() {
        GlUtils.setUniform1f(cValueLocation, randomStrength);
    }

    @Override
    protected void fetchUniforms() {
        cValueLocation = GlUtils.getUniformLocation(program.program, "cValue");
    }
}
