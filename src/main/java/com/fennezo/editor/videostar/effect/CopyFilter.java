/*
 * Draws the input once through the shader that EffectPass loads, in the pre-draw phase, with no
 * uniforms of its own, using the caller's vertex and texture buffers and the mesh indices.
 */
package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;

import java.nio.FloatBuffer;

class CopyFilter extends EffectPass {

  CopyFilter(FrameBufferRenderer context) {
    super(context, 14, 12, DrawPhase.PRE_DRAW);
  }

  @Override
  public void draw(float[] matrix, FloatBuffer mvpVertexBuffer, int mvpVertexStride,
                   int mvpVertexOffset, float[] texMatrix, FloatBuffer texVertexBuffer,
                   int texVertexStride, int texVertexOffset) {

    // applyTransform runs before prepareBasicDraw, which is given the mvpMatrix field rather than
    // the raw matrix argument.
    applyTransform(matrix);
    glRenderer.prepareBasicDraw(shaderProgram, mvpMatrix, mvpVertexBuffer, mvpVertexOffset, texMatrix,
            texVertexBuffer, texVertexStride, texVertexOffset);
    glRenderer.drawBasicIndexedClear(shaderProgram, mesh.indexCount, mesh.indexBuffer);
  }
}
