/*
 * Pre-draw pass with id 1 and shader 2 that draws the input texture through its transformed MVP
 * with no extra uniforms, so the image reaches the framebuffer changed only by the transform.
 */
package com.fennezo.editor.videostar_framework.effects;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;

import java.nio.FloatBuffer;

/**
 * Renders a texture to the FBO without modifying it.
 */
class PassthroughFilter extends RenderPass {
    PassthroughFilter(final FrameBufferRenderer glHelper) {
        super(glHelper, 1, 2, DrawPhase.PRE_DRAW);
    }

    @Override
    public void draw(final float[] mvpMatrix, final FloatBuffer vertexBuffer, final int primitiveType, final int vertexCount, final float[] inputTexCoord, final FloatBuffer texVertexBuffer, final int texVertexOffset, final int texVertexStride) {
        applyTransform(mvpMatrix);

        // The pass's own this.mvpMatrix, not the argument, is what prepareBasicDraw receives.
        glHelper.prepareBasicDraw(program, this.mvpMatrix, vertexBuffer, vertexCount, inputTexCoord, texVertexBuffer, texVertexOffset, texVertexStride);
        glHelper.drawBasicIndexedClear(program, mesh.indexCount, mesh.indexBuffer);
    }
}
