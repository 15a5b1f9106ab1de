package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.opengl.GlContext;
import com.fennezo.editor.videostar.opengl.GlUtil;
import com.fennezo.editor.videostar.opengl.TextureWrap;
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
  private int toggleState = 0;
  private float alpha = 1;
  private final FrameRateLimiter frameTimer = FrameRateLimiter.ofRate(25);

  HorrorOverlay(GlContext glContext) {
    super(glContext, 26, 18, DrawPhase.POST_DRAW);
  }

  @Override
  public void loadProgram(boolean rebind) {
    super.loadProgram(rebind);

    valueLocation = GlUtil.getUniformLocation(shaderProgram.handle, "cValue");
    textureLocation = GlUtil.getUniformLocation(shaderProgram.handle, "sTexture0");
    mvpLocation = GlUtil.getUniformLocation(shaderProgram.handle, "uOverlayMVPMatrix");
    // The texture is loaded again on every loadProgram call, so a rebuilt context gets a fresh
    // handle.
    horrorTexture = GlUtil.loadTextureFromResource(R.drawable.horror);
  }

  @Override
  public void draw(float[] displayMatrix4, FloatBuffer vertexBuffer, int vertexStride, int positionsPerVertex, float[] displaySpareMatrix4, FloatBuffer textureBuffer, int texBuffercomponentsPerTexCoord, int texBufferstride2) {
    // Advance the blink state before binding so this frame's alpha is uploaded.
    onPrepare();

    applyTransform(displayMatrix4);
    GlRenderer.setupDraw(shaderProgram, mvpMatrix, mesh.vertexBuffer, positionsPerVertex, displaySpareMatrix4, mesh.textureCoordBuffer, texBuffercomponentsPerTexCoord, texBufferstride2);
    onBindUniforms();

    GlRenderer.drawIndexed(shaderProgram, mesh.indexCount, mesh.indexBuffer);
  }

  @Override
  protected void onPrepare() {
    // alpha flips between 1 and 0 only on ticks where toggleState is 0, which is every second
    // tick. Each on or off phase therefore lasts two ticks.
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
    // Recomputed on every bind so an orientation change applies immediately.
    GlRenderer.computeOverlayMatrix(1.0f, orientation, mvpMatrix6);

    GlUtil.setUniform1f(valueLocation, alpha);
    GlUtil.bindTextureUnit(1, textureLocation, horrorTexture, TextureWrap.CLAMP_TO_EDGE);
    GlUtil.setUniformMatrix4(mvpLocation, 1, false, mvpMatrix6, 0);
  }
}
