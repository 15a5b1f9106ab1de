/*
 * Runs in the post-draw phase and sets an int uniform, invert, to 1 when the orientation reports a
 * front camera and to 0 otherwise. The uniform location is fetched once per program load, and the
 * flag is re-evaluated on every draw, so a camera switch takes effect on the next frame.
 */
package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;

import java.nio.FloatBuffer;

class InvertFilter extends EffectPass {

  private int invertLocation;

  InvertFilter(FrameBufferRenderer context) {
    super(context, 8, 6, DrawPhase.POST_DRAW);
  }

  @Override
  public void loadProgram(boolean force) {
    super.loadProgram(force);
    invertLocation = GlUtils.getUniformLocation(shaderProgram.program, "invert");
  }

  @Override
  public void draw(float[] matrix, FloatBuffer mvpVertexBuffer, int mvpVertexStride,
                   int mvpVertexOffset, float[] texMatrix, FloatBuffer texVertexBuffer,
                   int texVertexStride, int texVertexOffset) {

    applyTransform(matrix);
    glRenderer.prepareBasicDraw(shaderProgram, mvpMatrix, mvpVertexBuffer, mvpVertexOffset, texMatrix,
            texVertexBuffer, texVertexStride, texVertexOffset);
    // Uniforms are bound after prepareBasicDraw and before the indexed draw.
    onBindUniforms();
    glRenderer.drawBasicIndexedClear(shaderProgram, mesh.indexCount, mesh.indexBuffer);
  }

  @Override
  protected void onBindUniforms() {
    // super.onBindUniforms runs first so that whatever the base pass binds is kept, and the int
    // flag is added after it.
    super.onBindUniforms();
    int invert = orientation.isFrontCamera() ? 1 : 0;
    GlUtils.setUniform1i(invertLocation, invert);
  }
}
