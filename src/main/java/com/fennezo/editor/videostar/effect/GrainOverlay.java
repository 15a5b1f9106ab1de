/*
 * Feeds the shader a value that drifts by a small random step on each tick of a FrameRateLimiter
 * built with rate 60, clamped to [-0.1, 0.1]. Each draw call sets up the program with the caller's
 * buffers and calls onBindUniforms. That method first runs onPrepare to advance the drift and then
 * uploads the value. onAfterDraw, called from loadProgram, looks up the uniform location.
 */
package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar.render.FrameRateLimiter;

import java.nio.FloatBuffer;

/**
 * Pre-draw filter that feeds a randomly drifting value to the shader.
 */
class GrainOverlay extends EffectPass {
  private int valueLocation;
  /**
   * Starts at the lower clamp bound.
   */
  private float jitter = -0.1f;
  private final FrameRateLimiter frameTimer = FrameRateLimiter.ofRate(60);

  GrainOverlay(FrameBufferRenderer glContext) {
    super(glContext, 13, 11, DrawPhase.PRE_DRAW);
  }

  @Override
  public void loadProgram(boolean rebind) {
    super.loadProgram(rebind);

    onAfterDraw();
  }

  @Override
  public void draw(float[] displayMatrix4, FloatBuffer vertexBuffer, int vertexStride, int positionsPerVertex, float[] displaySpareMatrix4, FloatBuffer textureBuffer, int texBuffercomponentsPerTexCoord, int texBufferstride2) {
    applyTransform(displayMatrix4);
    glRenderer.prepareBasicDraw(shaderProgram, mvpMatrix, vertexBuffer, positionsPerVertex, displaySpareMatrix4, textureBuffer, texBuffercomponentsPerTexCoord, texBufferstride2);

    onBindUniforms();

    glRenderer.drawBasicIndexedClear(shaderProgram, mesh.indexCount, mesh.indexBuffer);
  }

  @Override
  protected void onPrepare() {
    if (frameTimer.tryTick()) {
      // The step is (random * 5 - 2.5) / 50, which lies in [-0.05, 0.05). For example, random 0.9
      // gives (4.5 - 2.5) / 50 = 0.04.
      jitter = (float) (jitter + ((Math.random() * 5 - 2.5f) / 50));

      // The two checks keep the value within [-0.1, 0.1] whichever way the step went.
      if (jitter > 0.1f) {
        jitter = 0.1f;
      }

      if (jitter < -0.1f) {
        jitter = -0.1f;
      }
    }
  }

  @Override
  protected void onBindUniforms() {
    // The drift advances here, just before the upload, at most once per draw and only when the
    // limiter ticks.
    onPrepare();

    GlUtils.setUniform1f(valueLocation, jitter);
  }

  @Override
  protected void onAfterDraw() {
    valueLocation = GlUtils.getUniformLocation(shaderProgram.program, "cValue");
  }
}
