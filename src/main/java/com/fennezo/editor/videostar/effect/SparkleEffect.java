/*
 * Draws a pass whose shader uniform cValue flickers: onPrepare picks the value, onBindUniforms
 * writes it, and onAfterDraw finds its location.
 */
package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar.render.FrameRateLimiter;

import java.nio.FloatBuffer;

class SparkleEffect extends EffectPass
{
    /**
     * Starts at 0.5, outside the random range, and keeps it until the limiter first allows a tick.
     */
    private float value = .5f;
    private int cValueLocation;
    private final FrameRateLimiter chance = FrameRateLimiter.ofRate(25);

    SparkleEffect(FrameBufferRenderer glContext)
    {
        super(glContext, 33, 22, DrawPhase.PRE_DRAW);
    }

    @Override
    public void loadProgram(boolean reload)
    {
        // The uniform location belongs to the program just loaded, so it is fetched again after
        // every load, reloads included.
        super.loadProgram(reload);
        this.onAfterDraw();
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer position, int coordsPerVertex,
                     int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int texCoordsPerVertex,
                     int texStride)
    {
        // Order matters: pick the value, derive this.mvpMatrix, set up the draw, then upload
        // cValue before the indexed draw.
        this.onPrepare();
        this.applyTransform(mvpMatrix);
        glRenderer.prepareBasicDraw(shaderProgram,
                this.mvpMatrix, position, vertexStride, texMatrix,
                texBuffer, texCoordsPerVertex, texStride);
        this.onBindUniforms();
        glRenderer.drawBasicIndexedClear(shaderProgram, mesh.indexCount, mesh.indexBuffer);
    }

    @Override
    protected void onPrepare()
    {
        // pick a new random value in [0.02, 0.10) whenever the limiter allows it
        if(this.chance.tryTick())
        {
            this.value = (float)Math.random();
            // Example: a random 0.5 gives 0.5 * 0.08 + 0.02 = 0.06.
            this.value = (this.value * .08f) + .02f;
        }
    }

    @Override
    protected void onBindUniforms()
    {
        GlUtils.setUniform1f(this.cValueLocation, this.value);
    }

    @Override
    protected void onAfterDraw()
    {
        this.cValueLocation = GlUtils.getUniformLocation(shaderProgram.program, "cValue");
    }
}
