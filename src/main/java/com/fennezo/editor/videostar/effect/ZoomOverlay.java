/*
 * Alternates the pass's scale between 1.0 and 1.6 on each tick of a FrameRateLimiter built with
 * rate 10. The scale is written to the inherited scaleX and scaleY. Each draw call updates the
 * scale, applies the transform, prepares with the caller's buffers and draws with the inherited
 * mesh indices.
 */
package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar.render.FrameRateLimiter;

import java.nio.FloatBuffer;

/**
 * Pre-draw filter that alternates the scale between 1.0 and 1.6.
 */
class ZoomOverlay extends EffectPass {
  private float scale = 1.0f;
  private final FrameRateLimiter frameTimer = FrameRateLimiter.ofRate(10);

  ZoomOverlay(FrameBufferRenderer glContext) {
    super(glContext, 29, 15, DrawPhase.PRE_DRAW);
  }

  @Override
  public void draw(float[] displayMatrix4, FloatBuffer vertexBuffer, int vertexStride, int positionsPerVertex, float[] displaySpareMatrix4, FloatBuffer textureBuffer, int texBuffercomponentsPerTexCoord, int texBufferstride2) {
    // Runs first so that scaleX and scaleY are already updated when applyTransform runs in the
    // same call.
    onPrepare();

    applyTransform(displayMatrix4);
    glRenderer.prepareBasicDraw(shaderProgram, mvpMatrix, vertexBuffer, positionsPerVertex, displaySpareMatrix4, textureBuffer, texBuffercomponentsPerTexCoord, texBufferstride2);
    glRenderer.drawBasicIndexedClear(shaderProgram, mesh.indexCount, mesh.indexBuffer);
  }

  @Override
  protected void onPrepare() {
    if (frameTimer.tryTick()) {
      // Exact float comparison holds because scale only ever holds the literals assigned here. Any
      // other value falls back to 1.0.
      if (scale == 1.0f) {
        scale = 1.6f;
      } else if (scale == 1.6f) {
        scale = 1.0f;
      } else {
        scale = 1.0f;
      }

      scaleX = scaleY = scale;
    }
  }
}
