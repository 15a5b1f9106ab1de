/*
 * Draws the input with an optional color matrix uniform, applying the fixed COLOR_MATRIX only when
 * the loaded shader exposes colorMatrix. loadProgram records whether the lookup succeeded. draw
 * then uploads the matrix only in that case, between preparing the draw and drawing the indices.
 */
package com.fennezo.editor.videostar.effect;

import android.opengl.GLException;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;

import java.nio.FloatBuffer;

class GrayscaleFilter extends EffectPass {

  // Luma weights scaled by 1.2, 1.0 and 0.8 per channel, giving a warm-tinted grayscale.
  private static final float[] COLOR_MATRIX = new float[]{
          0.3588F, 0.7044F, 0.1368F, 0F,
          0.299F, 0.587F, 0.114F, 0F,
          0.2392F, 0.4696F, 0.0912F, 0F,
          0F, 0F, 0F, 1F
  };

  /**
   * Optional location.
   */
  private int colorMatrixLocation;
  /**
   * Set on every loadProgram call. When it is false, draw skips the matrix upload but still
   * renders.
   */
  private boolean colorMatrixEnabled;

  GrayscaleFilter(FrameBufferRenderer context) {
    super(context, 9, 7, DrawPhase.PRE_DRAW);
  }

  @Override
  public void loadProgram(boolean force) {
    super.loadProgram(force);
    // A GLException from the lookup is treated as the shader lacking colorMatrix. The filter keeps
    // working in that case instead of failing the program load.
    try {
      colorMatrixLocation = GlUtils.getUniformLocation(shaderProgram.program, "colorMatrix");
      colorMatrixEnabled = true;
    } catch (GLException e) {
      colorMatrixEnabled = false;
    }
  }

  @Override
  public void draw(float[] matrix, FloatBuffer mvpVertexBuffer, int mvpVertexStride,
                   int mvpVertexOffset, float[] texMatrix, FloatBuffer texVertexBuffer,
                   int texVertexStride, int texVertexOffset) {

    applyTransform(matrix);
    glRenderer.prepareBasicDraw(shaderProgram, mvpMatrix, mvpVertexBuffer, mvpVertexOffset, texMatrix,
            texVertexBuffer, texVertexStride, texVertexOffset);
    if (colorMatrixEnabled) {
      GlUtils.setUniformMatrix4(colorMatrixLocation, 1, false, COLOR_MATRIX, 0);
    }
    glRenderer.drawBasicIndexedClear(shaderProgram, mesh.indexCount, mesh.indexBuffer);
  }
}
