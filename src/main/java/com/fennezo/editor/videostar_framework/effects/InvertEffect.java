/*
 * Runs before the main draw and flips a shader value between 0 and 1 each time its throttle ticks,
 * sending it as cValue. Each draw advances the value, applies the frame-buffer transform and sets
 * up the caller's vertex and texture buffers. It then uploads the value and issues the indexed
 * draw.
 */
package com.fennezo.editor.videostar_framework.effects;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar_framework.renderer.Throttle;

import java.nio.FloatBuffer;

class InvertEffect extends RenderPass {

  private int valueLocation;
  /**
   * It starts at 0, so the first tick sends 1, and later ticks alternate 0, 1, 0.
   */
  private float amount = 0f;
  private final Throttle timer = Throttle.ofFps(20);

  InvertEffect(FrameBufferRenderer renderer) {
    super(renderer, 28, 20, DrawPhase.PRE_DRAW);
  }

  @Override
  public void loadProgram(boolean compatibleProgram) {
    super.loadProgram(compatibleProgram);
    fetchUniforms();
  }

  @Override
  public void draw(float[] frameBufferTransform, FloatBuffer vertexBuffer, int vertexStride,
      int vertexOffset, float[] frameTransform,
      FloatBuffer textureBuffer, int textureStride, int textureOffset) {
    // Called before bindUniforms so a tick that lands on this draw is uploaded in the same draw.
    beforeDraw();
    applyTransform(frameBufferTransform);
    glHelper.prepareBasicDraw(program, mvpMatrix, vertexBuffer, vertexOffset,
        frameTransform, textureBuffer, textureStride, textureOffset);
    bindUniforms();
    glHelper.drawBasicIndexedClear(program, mesh.indexCount, mesh.indexBuffer);
  }

  @Override
  protected void beforeDraw() {
    if (timer.tick()) {
      amount = 1f - amount;
    }
  }

  @Override
  protected void bindUniforms() {
    GlUtils.setUniform1f(valueLocation, amount);
  }

  @Override
  protected void fetchUniforms() {
    valueLocation = GlUtils.getUniformLocation(program.program, "cValue");
  }
}
