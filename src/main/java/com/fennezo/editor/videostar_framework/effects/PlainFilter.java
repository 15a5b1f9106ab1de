/*
 * Draws the incoming frame through a shader pass with no extra uniforms or per-frame state.
 */
package com.fennezo.editor.videostar_framework.effects;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;

import java.nio.FloatBuffer;

class PlainFilter extends RenderPass {

    PlainFilter(FrameBufferRenderer renderer) {
        super(renderer, 8, 6, DrawPhase.POST_DRAW);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex, int vertexCount,
                     float[] texMatrix, FloatBuffer texBuffer, int textureId, int coordsPerVertex) {
        // Applies the base class transform to the caller's mvpMatrix, then draws the caller's
        // buffers with the indexed mesh.
        applyTransform(mvpMatrix);
        glHelper.prepareBasicDraw(program, this.mvpMatrix, vertexBuffer, vertexCount, texMatrix, texBuffer, textureId, coordsPerVertex);
        glHelper.drawBasicIndexedClear(program, mesh.indexCount, mesh.indexBuffer);
    }

}
