/*
 * Draws a second texture over the frame in the post-draw phase, with a cValue uniform that changes
 * every frame. loadProgram looks up three uniforms and loads the texture. Each draw picks a random
 * alpha, builds mvpMatrix and binds the program to the pass's own quad mesh. It then rebuilds the
 * overlay matrix from the current orientation and aspect ratio, uploads the uniforms and draws.
 * releaseProgram also deletes the texture.
 */
package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar_framework.gl.MatrixUtils;
import com.fennezo.editor.videostar_framework.gl.TextureWrapMode;

import java.nio.FloatBuffer;

class LeakOverlayPass extends EffectPass {
    /**
     * overlayMatrix is the product uploaded as uOverlayMVPMatrix. The other two are scratch
     * matrices rebuilt on every draw.
     */
    private final float[] overlayMatrix = new float[16];
    private final float[] orientationMatrix = new float[16];
    private final float[] baseMatrix = new float[16];
    private int leakTextureId;
    private int cValueHandle;
    private int sTextureHandle;
    private int overlayMvpHandle;
    /**
     * Overwritten by onPrepare at the start of every draw and sent as cValue.
     */
    private float alpha = 1f;

    LeakOverlayPass(FrameBufferRenderer renderer) {
        super(renderer, 34, 18,
                DrawPhase.POST_DRAW);
    }

    private void buildOverlayMatrix() {
        MatrixUtils.setIdentity(baseMatrix);
        MatrixUtils.setIdentity(orientationMatrix);

        // Needs orientation to be set before the first draw. Landscape rotates by -π/2 and divides
        // x by the aspect ratio; portrait rotates by +π/2 and divides y. For example, an aspect
        // ratio of 2 scales that axis by 0.5.
        if (orientation.isLandscape()) {
            MatrixUtils.rotate(orientationMatrix, baseMatrix, -1.570795F);
            MatrixUtils.setScale(new float[]{1.0F / glRenderer.getAspectRatio(), 1, 1}, orientationMatrix);

        } else {
            MatrixUtils.rotate(orientationMatrix, baseMatrix, 1.570795F);
            MatrixUtils.setScale(new float[]{1, 1.0F / glRenderer.getAspectRatio(), 1}, orientationMatrix);
        }

        MatrixUtils.multiply(baseMatrix, orientationMatrix, overlayMatrix);
    }

    @Override
    public void loadProgram(boolean isExternalTexture) {
        super.loadProgram(isExternalTexture);
        cValueHandle = GlUtils.getUniformLocation(shaderProgram.program, "cValue");
        sTextureHandle = GlUtils.getUniformLocation(shaderProgram.program, "sTexture0");
        overlayMvpHandle = GlUtils.getUniformLocation(shaderProgram.program, "uOverlayMVPMatrix");
        // This id is bound on texture unit 1 in onBindUniforms and deleted in releaseProgram.
        leakTextureId = GlUtils.loadTexture(R.drawable.leak_add_blend, DZDazzleApplication.getAppContext());
    }

    @Override
    public void draw(float[] offsetMatrix, FloatBuffer vtxBuffer, int vtxStride, int coordsPerVertex, float[] stMatrix, FloatBuffer stBuffer, int stStride, int stOffset) {
        onPrepare();
        applyTransform(offsetMatrix);
        // Uses the mesh's own vertex and coordinate buffers, not the ones passed in.
        glRenderer.prepareBasicDraw(shaderProgram, mvpMatrix, mesh.vertexBuffer, coordsPerVertex, stMatrix, mesh.textureCoordBuffer, stStride, stOffset);
        // Built after prepareBasicDraw and before onBindUniforms uploads it.
        buildOverlayMatrix();
        onBindUniforms();
        glRenderer.drawBasicIndexedClear(shaderProgram, mesh.indexCount, mesh.indexBuffer);
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        GlUtils.deleteTexture(leakTextureId);
    }

    @Override
    protected void onPrepare() {
        // Math.random is in [0, 1), so alpha lands in [0.2, 1.0). A draw of 0.5 gives 0.2 + 0.4 =
        // 0.6.
        alpha = (float) Math.random();
        alpha = 0.2f + alpha * 0.8f;
    }

    @Override
    protected void onBindUniforms() {
        GlUtils.setUniform1f(cValueHandle, alpha);
        // Texture unit 1 with edge clamping, so coordinates outside 0..1 repeat the border texels.
        GlUtils.bindTexture(1, sTextureHandle, leakTextureId, TextureWrapMode.CLAMP_TO_EDGE);
        GlUtils.setUniformMatrix4(overlayMvpHandle, 1, false, overlayMatrix, 0);
    }

}
