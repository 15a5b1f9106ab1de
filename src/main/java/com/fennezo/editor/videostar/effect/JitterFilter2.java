/*
 * Runs as a pre-draw pass that feeds the shader a "JitterAmount" float and a "cOrientation" int.
 * The jitter follows a bounded random walk that advances only when the rate-20 limiter ticks. The
 * orientation flag is worked out on every draw. loadProgram caches both uniform locations. draw
 * applies the transform, prepares the basic draw, steps and uploads the uniforms inside
 * onBindUniforms, then issues the indexed draw.
 */
package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar.render.FrameRateLimiter;

import java.nio.FloatBuffer;

class JitterFilter2 extends EffectPass {

    /**
     * Starts inside the ±0.2 clamp range used by stepJitter.
     */
    private float jitterValue = -0.1f;
    private int jitterHandle;
    private int orientationHandle;
    private final FrameRateLimiter ticker = FrameRateLimiter.ofRate(20);

    JitterFilter2(FrameBufferRenderer screen) {
        super(screen, 10, 8, DrawPhase.PRE_DRAW);
    }

    /**
     * Returns 1 for a real-landscape orientation and 0 otherwise. The flag is inverted only when
     * the renderer has a transform and strength is exactly 0. For example, landscape with a
     * transform and strength 0 gives 1 - 1 = 0.
     */
    private int computeOrientation() {
        int n = (orientation.isRealLandscape()) ? 1 : 0;
        return this.glRenderer.hasTransform() && this.strength == 0.0f ? 1 - n : n;
    }

    @Override
    public void loadProgram(boolean sharedProgram) {
        super.loadProgram(sharedProgram);
        onAfterDraw();
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer positions, int posOffset, int stride,
                     float[] texMatrix, FloatBuffer texCoords, int coordOffset, int coordStride) {

        applyTransform(mvpMatrix);
        glRenderer.prepareBasicDraw(shaderProgram, this.mvpMatrix, positions, stride,
                texMatrix, texCoords, coordOffset, coordStride);
        onBindUniforms();
        glRenderer.drawBasicIndexedClear(shaderProgram, mesh.indexCount, mesh.indexBuffer);
    }

    private void stepJitter() {
        // Each step lies in [-0.025, 0.025): a random value of 0.9 gives 0.9*5 - 2.5 = 2, and
        // 2/100 = +0.02. If no tick is due, the previous value is uploaded again.
        if (ticker.tryTick()) {
            // Random walk of the jitter amount
            jitterValue = (float) (jitterValue + (float) (Math.random() * 5 - 2.5) / 100.0);
            // Clamp to +/-0.2
            if (jitterValue > 0.2f)
                jitterValue = 0.2f;
            if (jitterValue < -0.2f)
                jitterValue = -0.2f;
        }
    }

    @Override protected void onBindUniforms() {

        // Stepping here ties the walk to draw calls, so the value never changes while nothing is
        // drawn.
        stepJitter();

        GlUtils.setUniform1f(jitterHandle, jitterValue);
        GlUtils.setUniform1i(orientationHandle, computeOrientation());
    }

    @Override protected void onAfterDraw() {

        jitterHandle = GlUtils.getUniformLocation(shaderProgram.program, "JitterAmount");
        orientationHandle = GlUtils.getUniformLocation(shaderProgram.program, "cOrientation");
    }
}
