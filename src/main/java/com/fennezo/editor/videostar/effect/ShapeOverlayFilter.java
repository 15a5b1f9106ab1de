package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.opengl.GlContext;
import com.fennezo.editor.videostar.opengl.GlUtil;
import com.fennezo.editor.videostar.opengl.TextureWrap;
import com.fennezo.editor.videostar.render.FrameRateLimiter;

import java.nio.FloatBuffer;
import java.util.Random;

/**
 * Draws one cell of the shapes texture, chosen at random at 20 ticks per second.
 */
class ShapeOverlayFilter extends EffectPass {

  private int shapeTextureLocation;
  private int cValueHLocation;
  private int cValueVLocation;
  private int shapesTexture;
  private int shapeHorizontal;
  private int shapeVertical;
  private final float[] mvpMatrix3 = new float[16];
  private final float[] viewMatrix = new float[16];
  private final Random random = new Random();
  private final FrameRateLimiter shapeTimer = FrameRateLimiter.ofRate(20);

  ShapeOverlayFilter(GlContext context) {
    super(context, 37, 26, DrawPhase.POST_DRAW);
  }

  @Override
  public void loadProgram(boolean force) {
    super.loadProgram(force);
    // Reloads the locations and the texture with each program load. releaseProgram deletes the
    // texture again.
    onAfterDraw();
  }

  @Override
  public void draw(float[] matrix, FloatBuffer mvpVertexBuffer, int mvpVertexStride,
                   int mvpVertexOffset, float[] texMatrix, FloatBuffer texVertexBuffer,
                   int texVertexStride, int texVertexOffset) {

    onPrepare();
    applyTransform(matrix);
    // Uses the shared full-screen quad instead of the caller's buffers.
    glRenderer.draw(shaderProgram, mvpMatrix, QuadBuffers.positions, mvpVertexOffset, texMatrix,
            QuadBuffers.texCoords, texVertexStride, texVertexOffset);
    onBindUniforms();
    glRenderer.drawQuad(shaderProgram, QuadBuffers.indices, QuadBuffers.indexCount);
  }

  @Override
  public void releaseProgram() {
    super.releaseProgram();
    GlUtil.deleteTexture(shapesTexture);
  }

  @Override
  protected void onPrepare() {
    if (shapeTimer.tryTick()) {
      // The horizontal index is 0 to 2 and the vertical index is 0 or 1, so there are six possible
      // combinations. The same pair may repeat on consecutive ticks.
      shapeHorizontal = random.nextInt(3);
      shapeVertical = random.nextInt(2);
    }
  }

  @Override
  protected void onBindUniforms() {
    // The indices are sent as floats because the uniforms are set with setUniform1f.
    GlUtil.setUniform1f(cValueHLocation, (float) shapeHorizontal);
    GlUtil.setUniform1f(cValueVLocation, (float) shapeVertical);
    GlUtil.bindTextureUnit(1, shapeTextureLocation, shapesTexture, TextureWrap.CLAMP_TO_EDGE);
  }

  @Override
  protected void onAfterDraw() {
    cValueHLocation = GlUtil.getUniformLocation(shaderProgram.programId, "cValueH");
    cValueVLocation = GlUtil.getUniformLocation(shaderProgram.programId, "cValueV");
    shapeTextureLocation = GlUtil.getUniformLocation(shaderProgram.programId, "sTexture0");
    shapesTexture = GlUtil.loadTextureFromResource(R.drawable.shapes);
  }
}
