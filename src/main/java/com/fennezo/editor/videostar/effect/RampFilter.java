/*
 * Sends a float uniform, cValue, that rises in steps of 0.1 on each tick of one limiter, built
 * with rate 30, and is reset to 1 on each tick of a second limiter, built with rate 1. The value
 * starts at 6 and holds that value only until the first reset. On each draw, the value is updated
 * first, then bound between prepareBasicDraw and the indexed draw.
 */
package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar.render.FrameRateLimiter;

import java.nio.FloatBuffer;

class RampFilter extends EffectPass {

  private int valueLocation;
  private float rampValue = 6F;
  private final FrameRateLimiter rampTimer = FrameRateLimiter.ofRate(30);
  private final FrameRateLimiter resetTimer = FrameRateLimiter.ofRate(1);

  RampFilter(FrameBufferRenderer context) {
    super(context, 11, 9, DrawPhase.PRE_DRAW);
  }

  @Override
  public void loadProgram(boolean force) {
    super.loadProgram(force);
    onAfterDraw();
  }

  @Override
  public void draw(float[] matrix, FloatBuffer mvpVertexBuffer, int mvpVertexStride,
                   int mvpVertexOffset, float[] texMatrix, FloatBuffer texVertexBuffer,
                   int texVertexStride, int texVertexOffset) {

    onPrepare();
    applyTransform(matrix);
    glRenderer.prepareBasicDraw(shaderProgram, mvpMatrix, mvpVertexBuffer, mvpVertexOffset, texMatrix,
            texVertexBuffer, texVertexStride, texVertexOffset);
    onBindUniforms();
    glRenderer.drawBasicIndexedClear(shaderProgram, mesh.indexCount, mesh.indexBuffer);
  }

  @Override
  protected void onPrepare() {
    // If both limiters use the same time unit, about 30 increments fall between resets, taking the
    // value from 1 to about 4.
    if (rampTimer.tryTick()) {
      rampValue = rampValue + 0.1F;
    }

    // The reset check comes after the increment, so when both limiters tick in the same call, the
    // reset wins and the value ends at exactly 1.
    if (resetTimer.tryTick()) {
      rampValue = 1F;
    }
  }

  @Override
  protected void onBindUniforms() {
    GlUtils.setUniform1f(valueLocation, rampValue);
  }

  @Override
  protected void onAfterDraw() {
    valueLocation = GlUtils.getUniformLocation(shaderProgram.program, "cValue");
  }
}
