/*
 * Runs before the main draw and sends the shader two uniforms: a bounded random-walk offset as
 * JitterAmount and a 0 or 1 orientation flag as cOrientation. bindUniforms advances the walk,
 * gated by its throttle, and recomputes the flag on every draw. Both therefore follow the latest
 * state without a separate beforeDraw step.
 */
package com.fennezo.editor.videostar_framework.effects;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar_framework.renderer.Throttle;

import java.nio.FloatBuffer;

class JitterOrientationEffect extends RenderPass {

  private int jitterLocation;
  private int orientationLocation;

  private float jitter = -0.1f;

  private final Throttle timer = Throttle.ofFps(20);

  JitterOrientationEffect(FrameBufferRenderer renderer) {
    super(renderer, 10, 8, DrawPhase.PRE_DRAW);
  }

  /**
   * Starts at 1 for a quarter-turn orientation and 0 otherwise, then flips when
   * glHelper.hasTransform() is true. A quarter turn with a transform gives 0, and no quarter turn
   * with a transform gives 1.
   */
  private int computeOrientation() {
    int orientation = this.orientation.isQuarterTurn() ? 1 : 0;

    if (glHelper.hasTransform()) orientation = 1 - orientation;

    return orientation;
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

  private void updateJitter() {
    if (timer.tick()) {
      // The step is uniform in [-0.025, 0.025), half the scale of JitterEffect's step. For
      // example, a random 0.2 gives (1 - 2.5) / 100 = -0.015.
      float nextX = (float) (this.jitter + ((float) ((Math.random() * 5.) - 2.5)) / 100.);
      this.jitter = nextX;
      // Clamped to [-0.2, 0.2]. The walk starts at -0.1, inside that range.
      if (this.jitter > 0.2f) this.jitter = 0.2f;
      if (this.jitter < -0.2f) this.jitter = -0.2f;
    }
  }

  @Override
  protected void bindUniforms() {
    updateJitter();
    GlUtils.setUniform1f(jitterLocation, jitter);
    GlUtils.setUniform1i(orientationLocation, computeOrientation());
  }

  @Override
  protected void fetchUniforms() {
    jitterLocation = GlUtils.getUniformLocation(program.program, "JitterAmount");
    orientationLocation = GlUtils.getUniformLocation(program.program, "cOrientation");
  }
}
