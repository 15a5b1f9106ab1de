/*
 * Dims or brightens the frame at random by feeding the shader's cValue uniform a new intensity
 * every other draw. Each draw runs beforeDraw first to advance the state, then sets up the base
 * draw, binds the uniform and issues the indexed draw.
 */
package com.fennezo.editor.videostar_framework.effects;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;

import java.nio.FloatBuffer;

class FlickerFilter extends RenderPass {

    /**
     * Toggles between 0 and 1 on each draw. A new value is drawn only at 0, so each intensity
     * lasts two draws.
     */
    private int flickerPhase = 0;
    private float flickerValue = 0.0f;
    private int flickerLocation;

    FlickerFilter(FrameBufferRenderer renderer) {
        super(renderer, 30, 21, DrawPhase.PRE_DRAW);
    }

    @Override
    public void loadProgram(boolean forceReload) {
        super.loadProgram(forceReload);
        fetchUniforms();
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex, int vertexCount,
                     float[] texMatrix, FloatBuffer texBuffer, int textureId, int stride) {
        // Must run before bindUniforms so the uniform carries this draw's value.
        beforeDraw();
        applyTransform(mvpMatrix);
        glHelper.prepareBasicDraw(program, this.mvpMatrix, vertexBuffer, vertexCount, texMatrix, texBuffer, textureId, stride);
        bindUniforms();
        glHelper.drawBasicIndexedClear(program, mesh.indexCount, mesh.indexBuffer);
    }

    @Override
    protected void beforeDraw() {
        // pick a new random intensity in [0.2, 0.8) every other frame
        if (flickerPhase == 0) {
            flickerValue = (float) Math.random();
            // Maps [0,1) onto [0.2,0.8). For example, a random value of 0.5 becomes 0.5 * 0.6 +
            // 0.2 = 0.5, and 0.9 becomes 0.74.
            flickerValue = flickerValue * .6f + .2f;
            flickerPhase = 1;
        } else {
            flickerPhase = 0;
        }
    }

    @Override
    protected void bindUniforms() {
        GlUtils.setUniform1f(flickerLocation, flickerValue);
    }

    @Override
    protected void fetchUniforms() {
        flickerLocation = GlUtils.getUniformLocation(program.program, "cValue");
    }

}
