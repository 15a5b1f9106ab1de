/*
 * Draws the incoming frame through a shader pass and, when the shader exposes a colorMatrix
 * uniform, uploads a fixed 4x4 color transform for that pass to apply. loadProgram sets a flag
 * recording whether the uniform lookup succeeded. draw checks that flag before each upload.
 */
package com.fennezo.editor.videostar_framework.effects;

import android.opengl.GLException;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;

import java.nio.FloatBuffer;

class ColorMatrixFilter extends RenderPass {

    /**
     * Sixteen values in row-major order, uploaded as one mat4 with transpose set to false.
     */
    private static final float[] COLOR_MATRIX = {
            0.3588f, 0.7044f, 0.1368f, 0.0f,
            0.2990f, 0.5870f, 0.1140f, 0.0f,
            0.2392f, 0.4696f, 0.0912f, 0.0f,
            0.0000f, 0.0000f, 0.0000f, 1.0f,
    };

    private int colorMatrixLocation;
    private boolean colorMatrixEnabled;

    ColorMatrixFilter(FrameBufferRenderer renderer) {
        super(renderer, 9, 7, DrawPhase.PRE_DRAW);
    }

    @Override
    public void loadProgram(boolean forceReload) {
        super.loadProgram(forceReload);
        // A GLException from the lookup leaves colorMatrixEnabled false, and the pass then draws
        // without the matrix instead of failing.
        try {
            colorMatrixLocation = GlUtils.getUniformLocation(program.program, "colorMatrix");
            colorMatrixEnabled = true;
        } catch (GLException e) {
            // the color matrix is optional; skip it if the lookup fails
            colorMatrixEnabled = false;
        }
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex, int vertexCount,
                     float[] texMatrix, FloatBuffer texBuffer, int textureId, int stride) {
        applyTransform(mvpMatrix);
        glHelper.prepareBasicDraw(program, this.mvpMatrix, vertexBuffer, vertexCount, texMatrix, texBuffer, textureId, stride);
        // The flag comes from the last loadProgram call, so after a reload it matches the current
        // program.
        if (colorMatrixEnabled) {
            GlUtils.setUniformMatrix4(this.colorMatrixLocation, 1, false, COLOR_MATRIX, 0);
        }
        glHelper.drawBasicIndexedClear(program, mesh.indexCount, mesh.indexBuffer);
    }

}
