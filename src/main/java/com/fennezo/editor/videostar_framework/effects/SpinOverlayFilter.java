/*
 * Spins the frame before drawing and uploads two copies of the texture matrix, turned slightly
 * back, for the shader to sample. draw adds 0.1 to the inherited rotation on every call, with no
 * throttle, and applies the transform. uploadOffsetMatrices then builds each copy with
 * rotateMatrix in the shared matrix field and uploads it.
 */
package com.fennezo.editor.videostar_framework.effects;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar_framework.gl.MatrixUtils;

import java.nio.FloatBuffer;

class SpinOverlayFilter extends RenderPass {

    private int mvpLocation1;
    private int mvpLocation2;
    /**
     * Scratch output of rotateMatrix, shared by both uploads.
     */
    private final float[] matrix = new float[16];

    SpinOverlayFilter(FrameBufferRenderer renderer) {
        super(renderer, 25, 19, DrawPhase.PRE_DRAW);
        scaleX = 1.35f;
    }

    private void uploadOffsetMatrices(float[] mvpMatrix) {
        // Each upload must follow its own rotateMatrix call, because the second call overwrites
        // matrix. The two copies trail by -0.15 and -0.3 radians.
        rotateMatrix(mvpMatrix, -.15f);
        GlUtils.setUniformMatrix4(mvpLocation1, 1, false, matrix, 0);
        rotateMatrix(mvpMatrix, -.3f);
        GlUtils.setUniformMatrix4(mvpLocation2, 1, false, matrix, 0);
    }

    @Override
    public void loadProgram(boolean forceReload) {
        super.loadProgram(forceReload);
        fetchUniforms();
    }

    // rotates around the texture center (0.5, 0.5)
    protected void rotateMatrix(float[] mvpMatrix, float rotation) {
        MatrixUtils.copy(mvpMatrix, matrix);
        float[] tempMatrix = new float[16];
        float[] translationMatrix = new float[16];
        MatrixUtils.setTranslation(new float[]{.5f, .5f, 0}, translationMatrix);
        MatrixUtils.copy(matrix, tempMatrix);
        MatrixUtils.multiply(matrix, translationMatrix, matrix);
        float[] rotationZMatrix = new float[16];
        MatrixUtils.setRotationZ(rotation, rotationZMatrix);
        MatrixUtils.copy(matrix, tempMatrix);
        MatrixUtils.multiply(tempMatrix, rotationZMatrix, matrix);
        MatrixUtils.setTranslation(new float[]{-.5f, -.5f, 0}, translationMatrix);
        MatrixUtils.copy(matrix, tempMatrix);
        MatrixUtils.multiply(matrix, translationMatrix, matrix);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex, int vertexCount,
                     float[] texMatrix, FloatBuffer texBuffer, int textureId, int stride) {
        // Grows by 0.1 radians per draw, so a full turn (2 * pi, about 6.28) takes about 63 draws.
        rotation += .1f;
        applyTransform(mvpMatrix);
        glHelper.prepareBasicDraw(program, this.mvpMatrix, this.mesh.vertexBuffer, vertexCount, texMatrix, this.mesh.textureCoordBuffer, textureId, stride);
        // Receives texMatrix, not mvpMatrix, so the offset copies rotate in texture space.
        uploadOffsetMatrices(texMatrix);
        glHelper.drawBasicIndexedClear(program, mesh.indexCount, mesh.indexBuffer);
    }

    @Override
    protected void fetchUniforms() {
        mvpLocation1 = GlUtils.getUniformLocation(program.program, "uOverlayMVPMatrix");
        mvpLocation2 = GlUtils.getUniformLocation(program.program, "uOverlayMVPMatrix2");
    }

}
