/*
 * Draws a flare texture over the finished frame and slides it along one axis, stepping its offset
 * on each tick of a FrameRateLimiter built with rate 20. Each draw call first runs onPrepare to
 * advance the offset. It then sets up the program with the pass's own mesh buffers rather than the
 * caller's. Finally, onBindUniforms rebuilds the overlay matrix from the offset and orientation
 * and uploads it along with a fixed value and the texture. loadProgram must run first so the
 * uniform locations and texture handle exist.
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

/**
 * Overlay filter that slides a flare texture across the frame.
 */
class FlareOverlay extends EffectPass {
  private int textureLocation;
  private int valueLocation;
  private int mvpLocation;
  private int flareTexture;
  private final float[] mvpMatrix4 = new float[16];
  private final float[] spareMatrix = new float[16];

  /**
   * Starts at 0 and grows by 0.05 per tick. Once a step pushes it past 1.5 (near 1.55, about 31
   * ticks from 0) it jumps to -1.5, so the sweep restarts from the far end.
   */
  private float offset = 0;
  private final FrameRateLimiter frameTimer = FrameRateLimiter.ofRate(20);

  FlareOverlay(FrameBufferRenderer glContext) {
    super(glContext, 40, 29, DrawPhase.POST_DRAW);
  }

  /**
   * The result in mvpMatrix4 is the renderer's orientation transform multiplied by a translation.
   * It is rebuilt on every uniform bind, so orientation changes show up on the next frame.
   */
  private void updateMatrix() {
    float[] overlayMatrix = new float[16];
    float[] translation = new float[16];
    glRenderer.applyTransform(1.0f, orientation, overlayMatrix);

    // The slide direction depends on the orientation.
    if (!orientation.isLandscape()) {
      // In portrait the offset drives x with y fixed at -1. In landscape x is negated and y is +1,
      // so the sweep runs the opposite way.
      float[] north = new float[] {offset, -1, 0};
      MatrixUtils.setTranslation(north, translation);
    } else {
      float[] west = new float[] {-offset, 1, 0};
      MatrixUtils.setTranslation(west, translation);
    }

    MatrixUtils.multiply(overlayMatrix, translation, mvpMatrix4);
  }

  @Override
  public void loadProgram(boolean rebind) {
    super.loadProgram(rebind);

    // Locations are looked up after super.loadProgram so they refer to the newly built program.
    valueLocation = GlUtils.getUniformLocation(shaderProgram.program, "cValue");
    textureLocation = GlUtils.getUniformLocation(shaderProgram.program, "sTexture0");
    mvpLocation = GlUtils.getUniformLocation(shaderProgram.program, "uOverlayMVPMatrix");
    flareTexture = GlUtils.loadTexture(R.drawable.flare, DZDazzleApplication.getAppContext());
  }

  @Override
  public void draw(float[] displayMatrix4, FloatBuffer vertexBuffer, int vertexStride, int positionsPerVertex, float[] displaySpareMatrix4, FloatBuffer textureBuffer, int texBuffercomponentsPerTexCoord, int texBufferstride2) {
    // The offset must advance before onBindUniforms reads it through updateMatrix.
    onPrepare();
    applyTransform(displayMatrix4);
    glRenderer.prepareBasicDraw(shaderProgram, mvpMatrix, mesh.vertexBuffer, positionsPerVertex, displaySpareMatrix4, mesh.textureCoordBuffer, texBuffercomponentsPerTexCoord, texBufferstride2);

    onBindUniforms();

    glRenderer.drawBasicIndexedClear(shaderProgram, mesh.indexCount, mesh.indexBuffer);
  }

  @Override
  protected void onPrepare() {
    if (frameTimer.tryTick()) {
      offset += 0.05f;
      if (offset > 1.5f) {
        offset = -1.5f;
      }
    }
  }

  @Override
  protected void onBindUniforms() {
    updateMatrix();

    // The cValue uniform is fixed at 0.8 for this pass.
    GlUtils.setUniform1f(valueLocation, 0.8f);
    // The flare texture goes on texture unit 1 with edge clamping.
    GlUtils.bindTexture(1, textureLocation, flareTexture, TextureWrapMode.CLAMP_TO_EDGE);
    GlUtils.setUniformMatrix4(mvpLocation, 1, false, mvpMatrix4, 0);
  }
}
