/*
 * Sends an int uniform, cOrientation, that is computed on each draw from the current orientation
 * and the renderer's transform state. The uniform location is looked up again after every program
 * load through onAfterDraw. The value is bound after prepareBasicDraw and before the indexed draw.
 */
package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar.render.Orientation;

import java.nio.FloatBuffer;

class OrientationFilter extends EffectPass {

  private int orientationLocation;

  OrientationFilter(FrameBufferRenderer context) {
    super(context, 16, 14, DrawPhase.PRE_DRAW);
  }

  private int orientationValue() {
    // Without a renderer transform, the result is just whether the orientation is really
    // landscape.
    int value = orientation.isRealLandscape() ? 1 : 0;
    // With a transform, the result is 1 only at angle 0, and any non-zero strength inverts it. For
    // example, angle 0 with strength 0.5 gives 1, then 0.
    if (glRenderer.hasTransform()) {
      value = orientation.getAngleRadians() == Orientation.ANGLE_0.getAngleRadians() ? 1 : 0;
      if (this.strength != 0F) {
        value = 1 - value;
      }
    }
    return value;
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

    applyTransform(matrix);
    glRenderer.prepareBasicDraw(shaderProgram, mvpMatrix, mvpVertexBuffer, mvpVertexOffset, texMatrix,
            texVertexBuffer, texVertexStride, texVertexOffset);
    onBindUniforms();
    glRenderer.drawBasicIndexedClear(shaderProgram, mesh.indexCount, mesh.indexBuffer);
  }

  @Override
  protected void onBindUniforms() {
    GlUtils.setUniform1i(orientationLocation, orientationValue());
  }

  @Override
  protected void onAfterDraw() {
    orientationLocation = GlUtils.getUniformLocation(shaderProgram.program, "cOrientation");
  }
}
