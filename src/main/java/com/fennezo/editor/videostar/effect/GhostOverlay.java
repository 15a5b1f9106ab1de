package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.opengl.GlContext;
import com.fennezo.editor.videostar.opengl.GlUtil;
import com.fennezo.editor.videostar.opengl.TextureWrap;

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

  GhostOverlay(GlContext glContext) {
    super(glContext, 27, 18, DrawPhase.POST_DRAW);
  }

  @Override
  public void loadProgram(boolean rebind) {
    super.loadProgram(rebind);

    valueLocation = GlUtil.getUniformLocation(shaderProgram.handle, "cValue");
    textureLocation = GlUtil.getUniformLocation(shaderProgram.handle, "sTexture0");
    mvpLocation = GlUtil.getUniformLocation(shaderProgram.handle, "uOverlayMVPMatrix");
    ghostTexture = GlUtil.loadTextureFromResource(R.drawable.ghost);
  }

  @Override
  public void draw(float[] displayMatrix4, FloatBuffer vertexBuffer, int vertexStride, int positionsPerVertex, float[] displaySpareMatrix4, FloatBuffer textureBuffer, int texBuffercomponentsPerTexCoord, int texBufferstride2) {
    // A new opacity is picked on every draw, with no rate limit. random in [0, 1) * 0.5 + 0.2
    // gives [0.2, 0.7).
    alpha = (float) Math.random();
    alpha = alpha * 0.5f + 0.2f;

    applyTransform(displayMatrix4);
    GlRenderer.setupDraw(shaderProgram, mvpMatrix, mesh.vertexBuffer, positionsPerVertex, displaySpareMatrix4, mesh.textureCoordBuffer, texBuffercomponentsPerTexCoord, texBufferstride2);
    // This must be recomputed before onBindUniforms, which uploads projectionMatrix as the overlay
    // MVP.
    GlRenderer.computeOverlayMatrix(1.0f, orientation, projectionMatrix);
    onBindUniforms();

    GlRenderer.drawIndexed(shaderProgram, mesh.indexCount, mesh.indexBuffer);
  }

  @Override
  public void releaseProgram() {
    super.releaseProgram();

    // The texture is deleted here and reloaded by loadProgram, so each load is paired with one
    // delete.
    GlUtil.deleteTexture(ghostTexture);
  }

  @Override
  protected void onBindUniforms() {
    GlUtil.setUniform1f(valueLocation, alpha);
    GlUtil.bindTextureUnit(1, textureLocation, ghostTexture, TextureWrap.CLAMP_TO_EDGE);

    // The overlay matrix is used as is, with no model translation, so the ghost stays fixed on
    // screen.
    GlUtil.setUniformMatrix4(mvpLocation, 1, false, projectionMatrix, 0);
  }
}
