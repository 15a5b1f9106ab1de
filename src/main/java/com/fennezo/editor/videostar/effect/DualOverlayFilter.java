/*
 * Draws the mesh with its own vertex and texture buffers and supplies two extra texture-space
 * matrices to the shader, each a rotated copy of texMatrix, at -0.15 and -0.3 radians about the
 * texture center. Their uniform locations are looked up after every program load through
 * onAfterDraw. Each draw adds 0.1 to rotationAngle, then applies the transform, prepares the basic
 * draw, uploads both overlay matrices and draws the indices. The constructor sets globalScale to
 * 1.35.
 */
package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar_framework.gl.MatrixUtils;

import java.nio.FloatBuffer;

class DualOverlayFilter extends EffectPass {

  private int mvpLocation;
  private int mvpLocation2;
  /**
   * Shared scratch output of rotateMatrix. It is overwritten on every call, so its contents must
   * be uploaded before the next rotation.
   */
  private final float[] rotationMatrix = new float[16];

  DualOverlayFilter(FrameBufferRenderer context) {
    super(context, 25, 19, DrawPhase.PRE_DRAW);
    globalScale = 1.35F;
  }

  /**
   * The first matrix is uploaded before the second rotation is built, because both rotations write
   * into the same rotationMatrix. Reordering these steps would send the -0.3 result to both
   * uniforms.
   */
  private void buildOffsetMatrices(float[] matrix) {
    rotateMatrix(matrix, -0.15F);
    GlUtils.setUniformMatrix4(mvpLocation, 1, false, rotationMatrix, 0);

    rotateMatrix(matrix, -0.3F);
    GlUtils.setUniformMatrix4(mvpLocation2, 1, false, rotationMatrix, 0);
  }

  @Override
  public void loadProgram(boolean force) {
    super.loadProgram(force);
    // The lookups run after super.loadProgram so that they query the program that call loaded.
    onAfterDraw();
  }

  // Rotates the copied matrix by the given angle around the texture center (0.5, 0.5).
  protected void rotateMatrix(float[] inMatrix, float angle) {
    MatrixUtils.copy(inMatrix, rotationMatrix);

    float[] tempMatrix = new float[16];
    float[] positionMatrix = new float[16];
    MatrixUtils.setTranslation(new float[]{0.5F, 0.5F, 0F}, positionMatrix);
    MatrixUtils.copy(rotationMatrix, tempMatrix);
    MatrixUtils.multiply(rotationMatrix, positionMatrix, rotationMatrix);

    // A fresh Z rotation is built on every call. For example, angle -0.15 turns the texture by
    // about -8.6 degrees.
    float[] rotationMatrix2 = new float[16];
    MatrixUtils.setRotationZ(angle, rotationMatrix2);
    MatrixUtils.copy(rotationMatrix, tempMatrix);
    MatrixUtils.multiply(tempMatrix, rotationMatrix2, rotationMatrix);

    MatrixUtils.setTranslation(new float[]{-0.5F, -0.5F, 0F}, positionMatrix);
    MatrixUtils.copy(rotationMatrix, tempMatrix);
    MatrixUtils.multiply(rotationMatrix, positionMatrix, rotationMatrix);
  }

  @Override
  public void draw(float[] matrix, FloatBuffer mvpVertexBuffer, int mvpVertexStride,
                   int mvpVertexOffset, float[] texMatrix, FloatBuffer texVertexBuffer,
                   int texVertexStride, int texVertexOffset) {

    // rotationAngle grows by 0.1 on every draw call, with no bound or reset here, so the spin
    // speed follows the draw rate rather than elapsed time.
    rotationAngle = rotationAngle + 0.1F;

    applyTransform(matrix);
    glRenderer.prepareBasicDraw(shaderProgram, mvpMatrix, mesh.vertexBuffer, mvpVertexOffset, texMatrix,
            mesh.textureCoordBuffer, texVertexStride, texVertexOffset);
    // The overlay matrices are derived from texMatrix, not from the vertex matrix, so the extra
    // samples rotate in texture space.
    buildOffsetMatrices(texMatrix);
    glRenderer.drawBasicIndexedClear(shaderProgram, mesh.indexCount, mesh.indexBuffer);
  }

  @Override
  protected void onAfterDraw() {
    mvpLocation = GlUtils.getUniformLocation(shaderProgram.program, "uOverlayMVPMatrix");
    mvpLocation2 = GlUtils.getUniformLocation(shaderProgram.program, "uOverlayMVPMatrix2");
  }
}
