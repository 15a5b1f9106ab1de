/*
 * Runs in the post-draw phase and overlays a shapes drawable on texture unit 1. On each tick of a
 * FrameRateLimiter built with rate 20, it picks a random horizontal index in 0..2 and a vertical
 * index in 0..1, and sends them as float uniforms cValueH and cValueV. onAfterDraw runs from
 * loadProgram; it looks up the uniform locations and loads the texture, which releaseProgram
 * deletes. Draws use the mesh's own vertex and texture buffers.
 */
package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar_framework.gl.TextureWrapMode;
import com.fennezo.editor.videostar.render.FrameRateLimiter;

import java.nio.FloatBuffer;
import java.util.Random;

class ShapeOverlayFilter extends EffectPass {

  private int shapeTextureLocation;
  private int cValueHLocation;
  private int cValueVLocation;
  private int shapesTexture;
  /**
   * Stays 0 until the first tick, as does shapeVertical.
   */
  private int shapeHorizontal;
  private int shapeVertical;
  private final float[] mvpMatrix3 = new float[16];
  private final float[] viewMatrix = new float[16];
  private final Random random = new Random();
  private final FrameRateLimiter shapeTimer = FrameRateLimiter.ofRate(20);

  ShapeOverlayFilter(FrameBufferRenderer context) {
    super(context, 37, 26, DrawPhase.POST_DRAW);
  }

  @Override
  public void loadProgram(boolean force) {
    super.loadProgram(force);
    onAfterDraw();
  }

  @Override
  public void draw(float[] matrix, FloatBuffer mvpVertexBuffer, int mvpVertexStride,
                   int mvpVertexOffset, float[] texMatrix, FloatBuffer texVertexBuffer,
                   int texVertexStride, int texVertexOffset) {

    onPrepare();
    applyTransform(matrix);
    glRenderer.prepareBasicDraw(shaderProgram, mvpMatrix, mesh.vertexBuffer, mvpVertexOffset, texMatrix,
            mesh.textureCoordBuffer, texVertexStride, texVertexOffset);
    onBindUniforms();
    glRenderer.drawBasicIndexedClear(shaderProgram, mesh.indexCount, mesh.indexBuffer);
  }

  @Override
  public void releaseProgram() {
    super.releaseProgram();
    GlUtils.deleteTexture(shapesTexture);
  }

  @Override
  protected void onPrepare() {
    if (shapeTimer.tryTick()) {
      // nextInt(3) gives 0, 1 or 2, and nextInt(2) gives 0 or 1, so there are six combinations.
      // Each pick stays in use until the next tick.
      shapeHorizontal = random.nextInt(3);
      shapeVertical = random.nextInt(2);
    }
  }

  @Override
  protected void onBindUniforms() {
    // The indices are converted to float because they are sent with setUniform1f.
    GlUtils.setUniform1f(cValueHLocation, (float) shapeHorizontal);
    GlUtils.setUniform1f(cValueVLocation, (float) shapeVertical);
    // Clamp-to-edge wrapping keeps samples outside 0..1 on the border pixels instead of tiling the
    // shapes.
    GlUtils.bindTexture(1, shapeTextureLocation, shapesTexture, TextureWrapMode.CLAMP_TO_EDGE);
  }

  @Override
  protected void onAfterDraw() {
    cValueHLocation = GlUtils.getUniformLocation(shaderProgram.program, "cValueH");
    cValueVLocation = GlUtils.getUniformLocation(shaderProgram.program, "cValueV");
    shapeTextureLocation = GlUtils.getUniformLocation(shaderProgram.program, "sTexture0");
    // Because loadProgram reaches this point, the texture is loaded on every program load.
    shapesTexture = GlUtils.loadTexture(R.drawable.shapes, DZDazzleApplication.getAppContext());
  }
}
