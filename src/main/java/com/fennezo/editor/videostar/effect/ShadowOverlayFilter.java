/*
 * Runs in the post-draw phase. It samples a shadow drawable on texture unit 1 through a separate
 * overlay matrix that slides horizontally over time. loadProgram looks up the cValue, sTexture0
 * and uOverlayMVPMatrix locations and loads the texture, and releaseProgram deletes it. On each
 * draw, onPrepare advances zoomFactor, and buildMatrices turns it into mvpMatrix2. onBindUniforms
 * then sets cValue to 0.7, binds the texture with repeat wrapping and uploads mvpMatrix2 before
 * the mesh's own buffers are drawn.
 */
package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar_framework.gl.MatrixUtils;
import com.fennezo.editor.videostar_framework.gl.TextureWrapMode;
import com.fennezo.editor.videostar.render.FrameRateLimiter;

import java.nio.FloatBuffer;

class ShadowOverlayFilter extends EffectPass {

  private int cValueLocation;
  private int textureLocation;
  private int mvpLocation;
  /**
   * Texture handle created in loadProgram and deleted in releaseProgram.
   */
  private int shadowTexture;
  private final float[] mvpMatrix2 = new float[16];
  private final float[] viewMatrix = new float[16];
  private final float[] baseMatrix = new float[16];
  private final float[] offsetMatrix = new float[16];
  /**
   * Used as the negated x translation in buildMatrices. onPrepare cycles it downward from 1.2.
   */
  private float zoomFactor = 1F;
  private final FrameRateLimiter zoomTimer = FrameRateLimiter.ofRate(30);

  ShadowOverlayFilter(FrameBufferRenderer context) {
    super(context, 31, 18, DrawPhase.POST_DRAW);
  }

  private void buildMatrices() {
    MatrixUtils.setIdentity(baseMatrix);
    MatrixUtils.setIdentity(viewMatrix);

    // Only x is translated, by -zoomFactor. For example, zoomFactor 1.2 gives an offset of -1.2.
    MatrixUtils.setTranslation(new float[]{-zoomFactor, -0F, 0F}, offsetMatrix);
    MatrixUtils.multiply(baseMatrix, offsetMatrix, viewMatrix);

    // The orientation picks the sign of the quarter turn, ±1.570795 rad, and which axis the aspect
    // ratio divides. Landscape scales x by 1 / aspect and y by 2, while portrait scales y by 2 /
    // aspect.
    if (orientation.isLandscape()) {
      MatrixUtils.rotate(viewMatrix, baseMatrix, -1.570795F);
      MatrixUtils.setScale(new float[]{1F / glRenderer.getAspectRatio(), 2F, 1F},
              viewMatrix);
    } else {
      MatrixUtils.rotate(viewMatrix, baseMatrix, 1.570795F);

      MatrixUtils.setScale(new float[]{1F, 2F / glRenderer.getAspectRatio(), 1F},
              viewMatrix);
    }

    // The result goes into mvpMatrix2, which onBindUniforms uploads, so this method must run
    // before onBindUniforms, as draw does.
    MatrixUtils.multiply(baseMatrix, viewMatrix, mvpMatrix2);
  }

  @Override
  public void loadProgram(boolean force) {
    super.loadProgram(force);
    cValueLocation = GlUtils.getUniformLocation(shaderProgram.program, "cValue");
    textureLocation = GlUtils.getUniformLocation(shaderProgram.program, "sTexture0");
    mvpLocation = GlUtils.getUniformLocation(shaderProgram.program, "uOverlayMVPMatrix");
    shadowTexture = GlUtils.loadTexture(R.drawable.shadow, DZDazzleApplication.getAppContext());
  }

  @Override
  public void draw(float[] matrix, FloatBuffer mvpVertexBuffer, int mvpVertexStride,
                   int mvpVertexOffset, float[] texMatrix, FloatBuffer texVertexBuffer,
                   int texVertexStride, int texVertexOffset) {

    onPrepare();
    applyTransform(matrix);
    glRenderer.prepareBasicDraw(shaderProgram, mvpMatrix, mesh.vertexBuffer, mvpVertexOffset,
            texMatrix, mesh.textureCoordBuffer, texVertexStride, texVertexOffset);

    // The overlay matrix is rebuilt on every draw from the current zoomFactor and orientation.
    buildMatrices();
    onBindUniforms();
    glRenderer.drawBasicIndexedClear(shaderProgram, mesh.indexCount, mesh.indexBuffer);
  }

  @Override
  public void releaseProgram() {
    super.releaseProgram();
    GlUtils.deleteTexture(shadowTexture);
  }

  @Override
  protected void onPrepare() {
    if (zoomTimer.tryTick()) {
      // Starting from 1.2, the value runs 0.96, 0.72, and so on down to -1.44 after 11 ticks. The
      // 12th tick gives -1.68, which is at most -1.5, so the value wraps back to 1.2. The very
      // first pass starts from 1 instead.
      zoomFactor -= 0.24F;
      if (zoomFactor <= -1.5F) {
        zoomFactor = 1.2F;
      }
    }
  }

  @Override
  protected void onBindUniforms() {
    GlUtils.setUniform1f(cValueLocation, 0.7F);
    // Repeat wrapping makes coordinates shifted past the texture edge tile the shadow rather than
    // stretch its border pixels.
    GlUtils.bindTexture(1, textureLocation, shadowTexture, TextureWrapMode.REPEAT);
    GlUtils.setUniformMatrix4(mvpLocation, 1, false, mvpMatrix2, 0);
  }
}
