/*
 * Sends a float uniform, cValue, that switches between 0 and 1, with switches gated by a
 * FrameRateLimiter built with rate 20. Each draw first lets onPrepare possibly flip the value,
 * then applies the transform and prepares the draw. It binds the value just before the indexed
 * draw. The uniform location is looked up again after every program load.
 */
package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar.render.FrameRateLimiter;

import java.nio.FloatBuffer;

class FlickerFilter extends EffectPass {

  private int valueLocation;
  /**
   * Starts at 0, and the only update is 1 minus itself, so it only ever holds 0 or 1.
   */
  private float flickerValue = 0F;
  private final FrameRateLimiter flickerTimer = FrameRateLimiter.ofRate(20);

  FlickerFilter(FrameBufferRenderer context) {
    super(context, 38, 27, DrawPhase.PRE_DRAW);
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
    // The uniform is set after prepareBasicDraw and before the indexed draw, so each draw uses the
    // value onPrepare chose earlier in the same call.
    onBindUniforms();
    glRenderer.drawBasicIndexedClear(shaderProgram, mesh.indexCount, mesh.indexBuffer);
  }

  @Override
  protected void onPrepare() {
    // The value flips only on calls where tryTick returns true. Otherwise the previous value is
    // drawn again.
    if (flickerTimer.tryTick()) {
      flickerValue = 1F - flickerValue;
    }
  }

  @Override
  protected void onBindUniforms() {
    GlUtils.setUniform1f(valueLocation, flickerValue);
  }

  @Override
  protected void onAfterDraw() {
    valueLocation = GlUtils.getUniformLocation(shaderProgram.program, "cValue");
  }
}
