/*
 * Draws the HORROR theme image over the frame after the main draw and blinks it on and off.
 * loadProgram must run before any draw, because it resolves the uniform locations and loads the
 * overlay texture that bindUniforms uses. Each draw first advances the blink state. It then
 * applies the frame-buffer transform, sets up this pass's own mesh buffers, and binds the overlay
 * opacity, texture and matrix before the indexed draw.
 */
package com.fennezo.editor.videostar_framework.effects;

import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.assets.ResourceFiles;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar_framework.gl.TextureWrapMode;
import com.fennezo.editor.videostar_framework.renderer.Throttle;

import java.nio.FloatBuffer;

class BlinkOverlayEffect extends RenderPass {

  private int valueLocation;
  private int textureLocation;
  private int overlayTexture;
  private int matrixLocation;
  private final float[] mvpMatrix14 = new float[16];
  private final float[] scratchMatrix = new float[16];
  private final float[] tempMatrix = new float[16];
  /**
   * Blink phase flag: 0 means the next tick flips alpha, 1 means the next tick only clears the
   * flag.
   */
  private int frame = 0;
  /**
   * Sent as cValue. It starts at 1 and is only ever replaced by 1 - alpha, so it holds only 1 or
   * 0.
   */
  private float alpha = 1f;
  private final Throttle timer = Throttle.ofFps(25);

  BlinkOverlayEffect(FrameBufferRenderer renderer) {
    super(renderer, 26, 18, DrawPhase.POST_DRAW);
  }

  @Override
  public void loadProgram(boolean compatibleProgram) {
    super.loadProgram(compatibleProgram);

    valueLocation = GlUtils.getUniformLocation(program.program, "cValue");
    textureLocation = GlUtils.getUniformLocation(program.program, "sTexture0");
    matrixLocation = GlUtils.getUniformLocation(program.program, "uOverlayMVPMatrix");
    overlayTexture = ResourceFiles.loadTexture(ResourceFiles.getThemesPath(), MediaResource.HORROR);
  }

  @Override
  public void draw(float[] frameBufferTransform, FloatBuffer vertexBuffer, int vertexStride,
      int vertexOffset, float[] frameTransform,
      FloatBuffer textureBuffer, int textureStride, int textureOffset) {
    beforeDraw();

    applyTransform(frameBufferTransform);

    // This reads the mesh's own vertex and texture buffers, so the vertexBuffer and textureBuffer
    // arguments are not used in this method.
    glHelper.prepareBasicDraw(program,
        mvpMatrix,
        mesh.vertexBuffer,
        vertexOffset,
        frameTransform,
        mesh.textureCoordBuffer,
        textureStride,
        textureOffset);

    bindUniforms();
    glHelper.drawBasicIndexedClear(program, mesh.indexCount, mesh.indexBuffer);
  }

  @Override
  protected void beforeDraw() {
    if (timer.tick()) {
      // toggles the overlay on every second tick
      if (frame == 0) {
        // Starting from alpha 1, the first tick gives 0 and sets frame. The second tick only
        // clears frame, and the third gives 1 again, so each state lasts two ticks.
        alpha = 1.0f - alpha;
        frame = 1;
      } else {
        frame = 0;
      }
    }
  }

  @Override
  protected void bindUniforms() {
    // The overlay matrix is rebuilt at scale 1 from the current orientation on every bind, so it
    // follows orientation on each draw.
    glHelper.applyTransform(1f, orientation, mvpMatrix14);
    GlUtils.setUniform1f(valueLocation, alpha);
    GlUtils.bindTexture(1, textureLocation, overlayTexture,
        TextureWrapMode.CLAMP_TO_EDGE);
    GlUtils.setUniformMatrix4(matrixLocation, 1, false, mvpMatrix14, 0);
  }
}
