/*
 * Draws a ghost texture over the finished frame at a random opacity that is picked anew on every
 * draw call, with no throttling. Each draw call chooses the alpha and sets up the program with the
 * pass's own mesh. It then fills projectionMatrix with the renderer's orientation transform, which
 * onBindUniforms uploads along with the alpha and the texture. loadProgram loads the texture and
 * uniform locations, and releaseProgram deletes that texture.
 */
package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar_framework.gl.TextureWrapMode;

import java.nio.FloatBuffer;

/**
 * Overlay filter that draws a ghost texture with a random opacity each frame.
 */
class GhostOverlay extends EffectPass {
  private int textureLocation;
  private int valueLocation;
  private int mvpLocation;

  private int ghostTexture;
  private final float[] projectionMatrix = new float[16];
  private final float[] modelMatrix = new float[16];
  private final float[] mvpMatrix5 = new float[16];
  private float alpha = 1f;

  GhostOverlay(FrameBufferRenderer glContext) {
    super(glContext, 27, 18, DrawPhase.POST_DRAW);
  }

  @Override
  public void loadProgram(boolean rebind) {
    super.loadProgram(rebind);

    valueLocation = GlUtils.getUniformLocation(shaderProgram.program, "cValue");
    textureLocation = GlUtils.getUniformLocation(shaderProgram.program, "sTexture0");
    mvpLocation = GlUtils.getUniformLocation(shaderProgram.program, "uOverlayMVPMatrix");
    ghostTexture = GlUtils.loadTexture(R.drawable.ghost, DZDazzleApplication.getAppContext());
  }

  @Override
  public void draw(float[] displayMatrix4, FloatBuffer vertexBuffer, int vertexStride, int positionsPerVertex, float[] displaySpareMatrix4, FloatBuffer textureBuffer, int texBuffercomponentsPerTexCoord, int texBufferstride2) {
    // Math.random gives a value in [0, 1), which maps to alpha in [0.2, 0.7). For example, 0.6
    // becomes 0.6 * 0.5 + 0.2 = 0.5.
    alpha = (float) Math.random();
    alpha = alpha * 0.5f + 0.2f;

    applyTransform(displayMatrix4);
    glRenderer.prepareBasicDraw(shaderProgram, mvpMatrix, mesh.vertexBuffer, positionsPerVertex, displaySpareMatrix4, mesh.textureCoordBuffer, texBuffercomponentsPerTexCoord, texBufferstride2);
    // Must run before onBindUniforms, which uploads projectionMatrix as the overlay matrix.
    glRenderer.applyTransform(1.0f, orientation, projectionMatrix);
    onBindUniforms();

    glRenderer.drawBasicIndexedClear(shaderProgram, mesh.indexCount, mesh.indexBuffer);
  }

  @Override
  public void releaseProgram() {
    super.releaseProgram();

    // Deletes the texture that loadProgram loaded, after the base release has run.
    GlUtils.deleteTexture(ghostTexture);
  }

  @Override
  protected void onBindUniforms() {
    GlUtils.setUniform1f(valueLocation, alpha);
    GlUtils.bindTexture(1, textureLocation, ghostTexture, TextureWrapMode.CLAMP_TO_EDGE);

    GlUtils.setUniformMatrix4(mvpLocation, 1, false, projectionMatrix, 0);
  }
}
