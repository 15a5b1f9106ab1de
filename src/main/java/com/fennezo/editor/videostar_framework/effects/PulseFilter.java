/*
 * Drives the shader's cValue uniform with a value that climbs and then snaps back, changed only on
 * frameThrottle ticks. Each draw advances the value, sets up the base draw, uploads the value and
 * issues the indexed draw.
 */
package com.fennezo.editor.videostar_framework.effects;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar_framework.renderer.Throttle;

import java.nio.FloatBuffer;

class PulseFilter extends RenderPass {

    /**
     * Starts at 6, above the 5.0 limit, so the first tick resets it to 1.0. Until that first tick,
     * the shader receives 6.
     */
    private float pulseValue = 6;
    private int pulseLocation;
    private final Throttle frameThrottle = Throttle.ofFps(30);

    PulseFilter(FrameBufferRenderer renderer) {
        super(renderer, 11, 9, DrawPhase.PRE_DRAW);
    }

    @Override
    public void loadProgram(boolean forceReload) {
        super.loadProgram(forceReload);
        fetchUniforms();
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex, int vertexCount,
                     float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) {
        beforeDraw();
        applyTransform(mvpMatrix);
        glHelper.prepareBasicDraw(program, this.mvpMatrix, vertexBuffer, vertexCount, texMatrix, texBuffer, textureId, texStride);
        bindUniforms();
        glHelper.drawBasicIndexedClear(program, mesh.indexCount, mesh.indexBuffer);
    }

    @Override
    protected void beforeDraw() {
        if (frameThrottle.tick()) {
            // From 1.0 the value rises 0.2 per tick and reaches about 5 after 20 ticks. The next
            // tick resets it to 1.0. Float rounding can add one more step, reaching 5.2.
            if (pulseValue < 5.0) {
                pulseValue += 0.2f;
            } else {
                pulseValue = 1.0f;
            }
        }
    }

    @Override
    protected void bindUniforms() {
        GlUtils.setUniform1f(pulseLocation, pulseValue);
    }

    @Override
    protected void fetchUniforms() {
        pulseLocation = GlUtils.getUniformLocation(program.program, "cValue");
    }

}
