/*
 * Moves the image by a bounded random walk. On each tick of a FrameRateLimiter built with rate 25,
 * it nudges rotationAngle, translateX and translateY, then draws with the caller's buffers.
 * Between ticks the last offsets are reused, so the picture holds still until the next tick.
 */
package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar.render.FrameRateLimiter;

import java.nio.FloatBuffer;

/**
 * Jitters the image.
 */
class JitterFilter extends EffectPass {

  private final FrameRateLimiter jitterTimer = FrameRateLimiter.ofRate(25);

  JitterFilter(FrameBufferRenderer context) {
    super(context, 18, 16, DrawPhase.PRE_DRAW);
    globalScale = 1.35F;
  }

  @Override
  public void draw(float[] matrix, FloatBuffer mvpVertexBuffer, int mvpVertexStride,
                   int mvpVertexOffset, float[] texMatrix, FloatBuffer texVertexBuffer,
                   int texVertexStride, int texVertexOffset) {

    onPrepare();
    applyTransform(matrix);
    glRenderer.prepareBasicDraw(shaderProgram, mvpMatrix, mvpVertexBuffer, mvpVertexOffset, texMatrix,
            texVertexBuffer, texVertexStride, texVertexOffset);
    glRenderer.drawBasicIndexedClear(shaderProgram, mesh.indexCount, mesh.indexBuffer);
  }

  @Override
  protected void onPrepare() {
    if (jitterTimer.tryTick()) {
      // Math.random() * 5 - 2.5 lies in [-2.5, 2.5). Dividing by 300 gives a step below about
      // ±0.0083 rad, and the angle is clamped to ±0.10472 rad, about 6 degrees.
      rotationAngle += ((float) (Math.random() * 5) - 2.5F) / 300F;
      if (rotationAngle > 0.10472F) {
        rotationAngle = 0.10472F;
      }
      if (rotationAngle < -0.10472F) {
        rotationAngle = -0.10472F;
      }

      // Each translation step is the same [-2.5, 2.5) value divided by 100, so under ±0.025 per
      // tick, and it is clamped to ±0.2. The multiplication by 1 does not change the value.
      translateX += ((float) (Math.random() * 5) - 2.5F) * 1 / 100F;
      if (translateX > 0.2F) {
        translateX = 0.2F;
      }
      if (translateX < -0.2F) {
        translateX = -0.2F;
      }

      translateY += ((float) (Math.random() * 5) - 2.5F) * 1 / 100F;
      if (translateY > 0.2F) {
        translateY = 0.2F;
      }
      if (translateY < -0.2F) {
        translateY = -0.2F;
      }
    }
  }
}
