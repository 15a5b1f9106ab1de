/*
 * Runs before the main draw and zooms the frame by switching between scale 1 and 1.6 on each
 * throttle tick. It writes the inherited scaleY and scaleZ fields before applyTransform runs. It
 * binds no uniforms of its own.
 */
package com.fennezo.editor.videostar_framework.effects;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.renderer.Throttle;

import java.nio.FloatBuffer;

class PulseZoomEffect extends RenderPass {

  private float scale = 1f;
  private final Throttle timer = Throttle.ofFps(10);

  PulseZoomEffect(FrameBufferRenderer renderer) {
    super(renderer, 29, 15, DrawPhase.PRE_DRAW);
  }

  @Override
  public void draw(float[] frameBufferTransform, FloatBuffer vertexBuffer, int vertexStride,
      int vertexOffset, float[] frameTransform,
      FloatBuffer textureBuffer, int textureStride, int textureOffset) {
    beforeDraw();
    applyTransform(frameBufferTransform);
    glHelper.prepareBasicDraw(program, mvpMatrix, vertexBuffer, vertexOffset,
        frameTransform, textureBuffer, textureStride, textureOffset);
    glHelper.drawBasicIndexedClear(program, mesh.indexCount, mesh.indexBuffer);
  }

  @Override
  protected void beforeDraw() {
    if (timer.tick()) {
      // Exact float compares work because scale only ever holds the literals 1 and 1.6; any other
      // value falls back to 1.
      if (scale == 1f) {
        scale = 1.6f;
      } else {
        if (scale == 1.6f) {
          scale = 1f;
        } else {
          scale = 1f;
        }
      }
      // scaleX is not changed here, only scaleY and scaleZ.
      scaleY = scaleZ = scale;
    }
  }
}
