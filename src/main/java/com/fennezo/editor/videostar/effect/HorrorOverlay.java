/*
 * Blinks a horror texture over the finished frame. Alpha switches between 1 and 0 on every second
 * tick of a FrameRateLimiter built with rate 25. Each draw call advances the blink state and
 * prepares the program with the pass's own mesh. onBindUniforms then fills mvpMatrix6 with the
 * renderer's orientation transform and uploads it along with alpha and the texture on unit 1.
 * loadProgram must run first so the locations and texture exist.
 */
package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar_framework.gl.TextureWrapMode;
import com.fennezo.editor.videostar.render.FrameRateLimiter;

import java.nio.FloatBuffer;

/**
 * Overlay filter that blinks a horror texture on and off.
 */
class HorrorOverlay extends EffectPass {
  private int textureLocation;
  private int valueLocation;
  private int mvpLocation;
  private int horrorTexture;
  private final float[] mvpMatrix6 = new float[16];
  private final float[] modelMatrix = new float[16];
  private final float[] projectionMatrix = new float[16];
  /**
   * Halves the blink rate. On a tick with state 0, alpha flips and the state becomes 1; on a tick
   * with state 1, only the state returns to 0. Starting from alpha 1, the ticks give 0, 0, 1, 1, 0
   * and so on.
   */
  private int toggleState = 0;
  private float alpha = 1;
  private final FrameRateLimiter frameTimer = FrameRateLimiter.ofRate(25);

  HorrorOverlay(FrameBufferRenderer glContext) {
    super(glContext, 26, 18, DrawPhase.POST_DRAW);
  }

  @Override
  public void loadProgram(boolean rebind) {
    super.loadProgram(rebind);

    valueLocation = GlUtils.getUniformLocation(shaderProgram.program, "cValue");
    textureLocation = GlUtils.getUniformLocation(shaderProgram.program, "sTexture0");
    mvpLocation = GlUtils.getUniformLocation(shaderProgram.program, "uOverlayMVPMatrix");
    horrorTexture = GlUtils.loadTexture(R.drawable.horror, DZDazzleApplication.getAppContext());
  }

  @Override
  public void draw(float[] displayMatrix4, FloatBuffer vertexBuffer, int vertexStride, int positionsPerVertex, float[] displaySpareMatrix4, FloatBuffer textureBuffer, int texBuffercomponentsPerTexCoord, int texBufferstride2) {
    onPrepare();

    applyTransform(displayMatrix4);
    glRenderer.prepareBasicDraw(shaderProgram, mvpMatrix, mesh.vertexBuffer, positionsPerVertex, displaySpareMatrix4, mesh.textureCoordBuffer, texBuffercomponentsPerTexCoord, texBufferstride2);
    onBindUniforms();

    glRenderer.drawBasicIndexedClear(shaderProgram, mesh.indexCount, mesh.indexBuffer);
  }

  @Override
  protected void onPrepare() {
    if (frameTimer.tryTick()) {
      if (toggleState == 0) {
        alpha = 1 - alpha;
        toggleState = 1;
      } else {
        toggleState = 0;
      }
    }
  }

  @Override
  protected void onBindUniforms() {
    // The matrix is recomputed on every bind, so a change of orientation takes effect on the next
    // frame.
    glRenderer.applyTransform(1.0f, orientation, mvpMatrix6);

    GlUtils.setUniform1f(valueLocation, alpha);
    // The texture goes on unit 1 with edge clamping.
    GlUtils.bindTexture(1, textureLocation, horrorTexture, TextureWrapMode.CLAMP_TO_EDGE);
    GlUtils.setUniformMatrix4(mvpLocation, 1, false, mvpMatrix6, 0);
  }
}
