/*
 * Draws the GHOST theme image over the frame after the main draw with a new random opacity on each
 * draw. loadProgram must run first, because it resolves the uniform locations and loads the
 * overlay texture. Each draw picks alpha, applies the frame-buffer transform and sets up this
 * pass's own mesh buffers, then fills the overlay matrix before uploading the uniforms. release
 * frees the overlay texture after the base release.
 */
package com.fennezo.editor.videostar_framework.effects;

import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.assets.ResourceFiles;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar_framework.gl.TextureWrapMode;

import java.nio.FloatBuffer;

class RandomOverlayEffect extends RenderPass {

  private int valueLocation;
  private int textureLocation;
  private int overlayTexture;
  private int matrixLocation;
  private final float[] mvpMatrix13 = new float[16];
  private final float[] scratchMatrix = new float[16];
  private final float[] tempMatrix = new float[16];

  private float alpha = 1.0f;

  RandomOverlayEffect(FrameBufferRenderer renderer) {
    super(renderer, 27, 18, DrawPhase.POST_DRAW);
  }

  @Override
  public void loadProgram(boolean compatibleProgram) {
    super.loadProgram(compatibleProgram);

    valueLocation = GlUtils.getUniformLocation(program.program, "cValue");
    textureLocation = GlUtils.getUniformLocation(program.program, "sTexture0");
    matrixLocation = GlUtils.getUniformLocation(program.program, "uOverlayMVPMatrix");
    overlayTexture = ResourceFiles.loadTexture(ResourceFiles.getThemesPath(), MediaResource.GHOST);
  }

  @Override
  public void draw(float[] frameBufferTransform, FloatBuffer vertexBuffer, int vertexStride,
      int vertexOffset, float[] frameTransform,
      FloatBuffer textureBuffer, int textureStride, int textureOffset) {
    alpha = (float) Math.random();
    // Maps Math.random()'s [0, 1) to [0.2, 0.7). For example, a value of 0.6 gives 0.5 * 0.6 + 0.2
    // = 0.5.
    alpha = (0.5f) * alpha + 0.2f;

    applyTransform(frameBufferTransform);

    // This reads the mesh's own vertex and texture buffers, not the vertexBuffer and textureBuffer
    // arguments.
    glHelper.prepareBasicDraw(program,
        mvpMatrix,
        mesh.vertexBuffer,
        vertexOffset,
        frameTransform,
        mesh.textureCoordBuffer,
        textureStride,
        textureOffset);

    // The overlay matrix must be filled before bindUniforms uploads it as uOverlayMVPMatrix.
    glHelper.applyTransform(1f, orientation, mvpMatrix13);
    bindUniforms();
    glHelper.drawBasicIndexedClear(program, mesh.indexCount, mesh.indexBuffer);
  }

  @Override
  public void release() {
    super.release();
    // The overlay texture is deleted only after the base release has run.
    GlUtils.deleteTexture(overlayTexture);
  }

  @Override
  protected void bindUniforms() {
    GlUtils.setUniform1f(valueLocation, alpha);

    GlUtils.bindTexture(1, textureLocation, overlayTexture,
        TextureWrapMode.CLAMP_TO_EDGE);

    GlUtils.setUniformMatrix4(matrixLocation, 1, false, mvpMatrix13, 0);
  }
}
