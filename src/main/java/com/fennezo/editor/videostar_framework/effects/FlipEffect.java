/*
 * Runs before the main draw and toggles a shader value between 0 and 1 on each timer tick. It also
 * tells the shader whether the orientation is a quarter turn. Each draw advances the toggle,
 * applies the frame-buffer transform and prepares the caller's vertex and texture buffers, then
 * sets both uniforms before the indexed draw.
 */
package com.fennezo.editor.videostar_framework.effects;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar_framework.renderer.Throttle;

import java.nio.FloatBuffer;

class FlipEffect extends RenderPass {

  private int valueLocation;
  private int orientationLocation;
  /**
   * Sent as cValue. It starts at 0 and is only ever set to 1 - flip, so it stays at 0 or 1.
   */
  private float flip = 0f;
  private final Throttle timer = Throttle.ofFps(25);

  FlipEffect(FrameBufferRenderer renderer) {
    super(renderer, 39, 28, DrawPhase.PRE_DRAW);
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
    // Advancing before bindUniforms means a tick that lands on this draw is uploaded in the same
    // draw.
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
      flip = 1f - flip;
    }
  }

  @Override
  protected void bindUniforms() {
    GlUtils.setUniform1f(valueLocation, flip);
    // The test is inverted: a quarter-turn orientation sends 0 and every other orientation sends
    // 1.
    if (!orientation.isQuarterTurn()) {
      GlUtils.setUniform1i(orientationLocation, 1);
    } else {
      GlUtils.setUniform1i(orientationLocation, 0);
    }
  }

  @Override
  protected void fetchUniforms() {
    valueLocation = GlUtils.getUniformLocation(program.program, "cValue");
    orientationLocation = GlUtils.getUniformLocation(program.program, "cOrientation");
  }
}
