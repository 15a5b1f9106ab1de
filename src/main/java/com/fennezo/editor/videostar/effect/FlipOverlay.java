/*
 * Switches a shader value between 0 and 1 on each tick of a FrameRateLimiter built with rate 25,
 * and passes a portrait or landscape flag as well. loadProgram builds the program and then calls
 * onAfterDraw, which here only looks up the two uniform locations. Each draw call advances the
 * phase, prepares with the caller's buffers, binds both uniforms and issues the indexed draw with
 * the pass's own index buffer.
 */
package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar.render.FrameRateLimiter;

import java.nio.FloatBuffer;

/**
 * Pre-draw filter that toggles a shader value at a fixed rate.
 */
class FlipOverlay extends EffectPass {
  private int valueLocation;
  private int orientationLocation;
  /**
   * Holds only 0 or 1, because 1 - phase maps 0 to 1 and 1 to 0.
   */
  private float phase = 0;
  private final FrameRateLimiter frameTimer = FrameRateLimiter.ofRate(25);

  FlipOverlay(FrameBufferRenderer glContext) {
    super(glContext, 39, 28, DrawPhase.PRE_DRAW);
  }

  @Override
  public void loadProgram(boolean rebind) {
    super.loadProgram(rebind);

    // The uniform locations can only be read once the program built by super.loadProgram exists.
    onAfterDraw();
  }

  @Override
  public void draw(float[] displayMatrix4, FloatBuffer vertexBuffer, int vertexStride, int positionsPerVertex, float[] displaySpareMatrix4, FloatBuffer textureBuffer, int texBuffercomponentsPerTexCoord, int texBufferstride2) {
    onPrepare();

    applyTransform(displayMatrix4);
    glRenderer.prepareBasicDraw(shaderProgram, mvpMatrix, vertexBuffer, positionsPerVertex, displaySpareMatrix4, textureBuffer, texBuffercomponentsPerTexCoord, texBufferstride2);
    onBindUniforms();

    glRenderer.drawBasicIndexedClear(shaderProgram, mesh.indexCount, mesh.indexBuffer);
  }

  @Override
  protected void onPrepare() {
    if (frameTimer.tryTick()) {
      phase = 1 - phase;
    }
  }

  @Override
  protected void onBindUniforms() {
    GlUtils.setUniform1f(valueLocation, phase);

    // cOrientation is 1 in portrait and 0 in landscape.
    if (!orientation.isLandscape()) {
      GlUtils.setUniform1i(orientationLocation, 1);
    } else {
      GlUtils.setUniform1i(orientationLocation, 0);
    }
  }

  @Override
  protected void onAfterDraw() {
    valueLocation = GlUtils.getUniformLocation(shaderProgram.program, "cValue");
    orientationLocation = GlUtils.getUniformLocation(shaderProgram.program, "cOrientation");
  }
}
