/*
 * Draws the caller's vertex and texture-coordinate buffers in the pre-draw phase. applyTransform
 * turns the passed matrix into mvpMatrix, then the renderer binds the program with those buffers
 * and makes an indexed draw with the default quad mesh's indices.
 */
package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;

import java.nio.FloatBuffer;

class DirectDrawPass extends EffectPass {

    DirectDrawPass(FrameBufferRenderer renderer) {
        super(renderer, 35, 24, DrawPhase.PRE_DRAW);
    }

    @Override
    public void draw(float[] texScaleMatrix, FloatBuffer vtxBuf, int vtxStride, int coordsPerVertex, float[] texCoords, FloatBuffer texCoordBuf, int texStride, int texOffset) {
        applyTransform(texScaleMatrix);
        glRenderer.prepareBasicDraw(shaderProgram, mvpMatrix, vtxBuf, coordsPerVertex, texCoords, texCoordBuf, texStride, texOffset);
        glRenderer.drawBasicIndexedClear(shaderProgram, mesh.indexCount, mesh.indexBuffer);
    }

}
