package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.opengl.GlContext;
import com.fennezo.editor.videostar.opengl.GlUtil;
import com.fennezo.editor.videostar.opengl.MatrixUtil;
import com.fennezo.editor.videostar.opengl.TextureWrap;
import com.fennezo.editor.videostar.render.FrameRateLimiter;

import java.nio.FloatBuffer;

/**
 * Overlays the shadow texture and slides it across the frame by zoomFactor each tick.
 */
class ShadowOverlayFilter extends EffectPass {

  private int cValueLocation;
  private int textureLocation;
  private int mvpLocation;
  private int shadowTexture;
  private final float[] mvpMatrix2 = new float[16];
  private final float[] viewMatrix = new float[16];
  private final float[] baseMatrix = new float[16];
  private final float[] offsetMatrix = new float[16];
  private float zoomFactor = 1F;
  private final FrameRateLimiter zoomTimer = FrameRateLimiter.ofRate(30);

  ShadowOverlayFilter(GlContext context) {
    super(context, 31, 18, DrawPhase.POST_DRAW);
  }

  private void buildMatrices() {
    MatrixUtil.setIdentity(baseMatrix);
    MatrixUtil.setIdentity(viewMatrix);

    // Translates by the negated zoomFactor along x, so a falling zoomFactor moves the overlay in
    // the positive x direction.
    MatrixUtil.setTranslation(new float[]{-zoomFactor, -0F, 0F}, offsetMatrix);
    MatrixUtil.multiply(baseMatrix, offsetMatrix, viewMatrix);

    if (orientation.isLandscape()) {
      // Rotates a quarter turn, about 1.5708 radians. Landscape and portrait turn in opposite
      // directions, and each divides a different axis by the aspect ratio.
      MatrixUtil.applyRotation(viewMatrix, baseMatrix, -1.570795F);
      MatrixUtil.setScale(new float[]{1F / glRenderer.getAspectRatio(), 2F, 1F},
              viewMatrix);
    } else {
      MatrixUtil.applyRotation(viewMatrix, baseMatrix, 1.570795F);

      MatrixUtil.setScale(new float[]{1F, 2F / glRenderer.getAspectRatio(), 1F},
              viewMatrix);
    }

    MatrixUtil.multiply(baseMatrix, viewMatrix, mvpMatrix2);
  }

  @Override
  public void loadProgram(boolean force) {
    super.loadProgram(force);
    cValueLocation = GlUtil.getUniformLocation(shaderProgram.programId, "cValue");
    textureLocation = GlUtil.getUniformLocation(shaderProgram.programId, "sTexture0");
    mvpLocation = GlUtil.getUniformLocation(shaderProgram.programId, "uOverlayMVPMatrix");
    // A new texture is created on every load; releaseProgram deletes it.
    shadowTexture = GlUtil.loadTextureFromResource(R.drawable.shadow);
  }

  @Override
  public void draw(float[] matrix, FloatBuffer mvpVertexBuffer, int mvpVertexStride,
                   int mvpVertexOffset, float[] texMatrix, FloatBuffer texVertexBuffer,
                   int texVertexStride, int texVertexOffset) {

    onPrepare();
    applyTransform(matrix);
    // Always draws the shared full-screen quad, whatever buffers the caller passed.
    glRenderer.draw(shaderProgram, mvpMatrix, QuadBuffers.positions, mvpVertexOffset,
            texMatrix, QuadBuffers.texCoords, texVertexStride, texVertexOffset);

    // Must run after onPrepare and before onBindUniforms, because mvpMatrix2 is uploaded from
    // there.
    buildMatrices();
    onBindUniforms();
    glRenderer.drawQuad(shaderProgram, QuadBuffers.indices, QuadBuffers.indexCount);
  }

  @Override
  public void releaseProgram() {
    super.releaseProgram();
    GlUtil.deleteTexture(shadowTexture);
  }

  @Override
  protected void onPrepare() {
    if (zoomTimer.tryTick()) {
      // Steps down by 0.24 per tick. From 1.2 it goes through 0.96, 0.72 and on to -1.44. The next
      // step, -1.68, wraps back to 1.2.
      zoomFactor -= 0.24F;
      if (zoomFactor <= -1.5F) {
        zoomFactor = 1.2F;
      }
    }
  }

  @Override
  protected void onBindUniforms() {
    GlUtil.setUniform1f(cValueLocation, 0.7F);
    // Binds the shadow texture to unit 1 with REPEAT, so the shifted texture tiles instead of
    // stretching its edge.
    GlUtil.bindTextureUnit(1, textureLocation, shadowTexture, TextureWrap.REPEAT);
    GlUtil.setUniformMatrix4(mvpLocation, 1, false, mvpMatrix2, 0);
  }
}
