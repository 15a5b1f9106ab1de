package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar.opengl.GlContext;

import java.nio.FloatBuffer;

/**
 * Draws the source through the program with the caller's buffers and binds no extra uniforms.
 */
class CopyFilter extends EffectPass {

  CopyFilter(GlContext context) {
    super(context, 14, 12, DrawPhase.PRE_DRAW);
  }

  @Override
  public void draw(float[] matrix, FloatBuffer mvpVertexBuffer, int mvpVertexStride,
                   int mvpVertexOffset, float[] texMatrix, FloatBuffer texVertexBuffer,
                   int texVertexStride, int texVertexOffset) {

    applyTransform(matrix);
    glRenderer.draw(shaderProgram, mvpMatrix, mvpVertexBuffer, mvpVertexOffset, texMatrix,
            texVertexBuffer, texVertexStride, texVertexOffset);
    glRenderer.drawQuad(shaderProgram, QuadBuffers.indices, QuadBuffers.indexCount);
  }
}
