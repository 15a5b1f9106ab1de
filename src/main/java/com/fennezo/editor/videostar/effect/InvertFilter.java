package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar.opengl.GlContext;
import com.fennezo.editor.videostar.opengl.GlUtil;

import java.nio.FloatBuffer;

/**
 * Applied in the post-draw phase. The invert uniform is 1 only for the front camera.
 */
class InvertFilter extends EffectPass {

  private int invertLocation;

  InvertFilter(GlContext context) {
    super(context, 8, 6, DrawPhase.POST_DRAW);
  }

  @Override
  public void loadProgram(boolean force) {
    super.loadProgram(force);
    // Looks up the location right after linking, so it belongs to the current program.
    invertLocation = GlUtil.getUniformLocation(shaderProgram.programId, "invert");
  }

  @Override
  public void draw(float[] matrix, FloatBuffer mvpVertexBuffer, int mvpVertexStride,
                   int mvpVertexOffset, float[] texMatrix, FloatBuffer texVertexBuffer,
                   int texVertexStride, int texVertexOffset) {

    applyTransform(matrix);
    glRenderer.draw(shaderProgram, mvpMatrix, mvpVertexBuffer, mvpVertexOffset, texMatrix,
            texVertexBuffer, texVertexStride, texVertexOffset);
    onBindUniforms();
    glRenderer.drawQuad(shaderProgram, QuadBuffers.indices, QuadBuffers.indexCount);
  }

  @Override
  protected void onBindUniforms() {
    // Keeps the base class's uniforms before adding the invert flag.
    super.onBindUniforms();
    int invert = orientation.isFrontCamera() ? 1 : 0;
    GlUtil.setUniform1i(invertLocation, invert);
  }
}
