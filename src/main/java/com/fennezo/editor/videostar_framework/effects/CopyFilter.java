/*
 * Pre-draw pass with id 7 and shader 5 that draws the input texture through its shader, applying
 * only the transformed MVP and no extra uniforms. The output is the input image under the given
 * matrix.
 */
package com.fennezo.editor.videostar_framework.effects;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;

import java.nio.FloatBuffer;

/**
 * Copies a texture to another texture.
 */
class CopyFilter  extends RenderPass {
    CopyFilter(final FrameBufferRenderer glHelper) {
        super(glHelper, 7, 5, DrawPhase.PRE_DRAW);
    }

    @Override
    public void draw(final float[] mvpMatrix, final FloatBuffer vertexBuffer, final int primitiveType, final int vertexCount, final float[] inputTexCoord, final FloatBuffer texVertexBuffer, final int texVertexOffset, final int texVertexStride) {
        applyTransform(mvpMatrix);
        glHelper.prepareBasicDraw(program, this.mvpMatrix, vertexBuffer, vertexCount, inputTexCoord, texVertexBuffer, texVertexOffset, texVertexStride);
        glHelper.drawBasicIndexedClear(program, mesh.indexCount, mesh.indexBuffer);
    }
}
