/*
 * Pre-draw pass built from shader 24 that adds nothing of its own: it applies the pass transform
 * to the incoming matrix, feeds the caller's vertex and UV buffers into the program and draws the
 * quad's indices without extra uniforms.
 */
package com.fennezo.editor.videostar_framework.effects;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;

import java.nio.FloatBuffer;

class CopyPass extends RenderPass {

    CopyPass(FrameBufferRenderer helper) {
        super(helper, 35, 24, DrawPhase.PRE_DRAW);
    }

    @Override
    public void draw(float[] baseMatrix, FloatBuffer inputData, int vtxStride, int vtxN, float[] uvMatrix, FloatBuffer uvData, int uvStride, int uvN) {
        applyTransform(baseMatrix);
        glHelper.prepareBasicDraw(program, mvpMatrix, inputData, vtxN, uvMatrix, uvData, uvStride, uvN);
        glHelper.drawBasicIndexedClear(program, mesh.indexCount, mesh.indexBuffer);
    }
}
