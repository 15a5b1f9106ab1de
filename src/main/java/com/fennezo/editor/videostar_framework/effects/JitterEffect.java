/*
 * Runs before the main draw and feeds the shader a bounded random-walk value as cValue. Unlike the
 * other timed passes, draw does not call beforeDraw itself. bindUniforms calls it instead, so the
 * walk advances during binding on each draw, gated by the throttle.
 */
package com.fennezo.editor.videostar_framework.effects;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar_framework.renderer.Throttle;

import java.nio.FloatBuffer;

class JitterEffect extends RenderPass {

  private int valueLocation;
  /**
   * Kept within [-0.1, 0.1] and starts at the lower limit.
   */
  private float jitter = -0.1f;
  private final Throttle timer = Throttle.ofFps(60);

  JitterEffect(FrameBufferRenderer renderer) {
    super(renderer, 13, 11, DrawPhase.PRE_DRAW);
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
    applyTransform(frameBufferTransform);

    glHelper.prepareBasicDraw(program, mvpMatrix, vertexBuffer, vertexOffset,
        frameTransform, textureBuffer, textureStride, textureOffset);
    bindUniforms();
    glHelper.drawBasicIndexedClear(program, mesh.indexCount, mesh.indexBuffer);
  }

  @Override
  protected void beforeDraw() {
    if (timer.tick()) {
      // The step is uniform in [-0.05, 0.05). For example, a random 0.9 gives (4.5 - 2.5) / 50 =
      // 0.04, moving -0.1 to -0.06.
      float nextX = (float) (jitter + ((Math.random() * 5.) - 2.5) / 50.);

      jitter = nextX;
      // Clamping keeps the walk inside ±0.1 so repeated steps cannot drift past it.
      if (jitter > 0.1f) {
        jitter = 0.1f;
      }
      if (jitter < -0.1f) {
        jitter = -0.1f;
      }
    }
  }

  @Override
  protected void bindUniforms() {
    beforeDraw();
    GlUtils.setUniform1f(valueLocation, jitter);
  }

  @Override
  protected void fetchUniforms() {
    valueLocation = GlUtils.getUniformLocation(program.program, "cValue");
  }
}
