/*
 * Pass that tells its shader through an integer uniform whether to mirror the frame horizontally.
 * The value is worked out on every draw from the orientation's X flip and whether the renderer
 * reports a transform. The uniform location is fetched again whenever the program is reloaded.
 */
package com.fennezo.editor.videostar_framework.effects;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;

import java.nio.FloatBuffer;

class OrientationPass extends RenderPass {

    private int orientationUniform;

    OrientationPass(FrameBufferRenderer helper) {
        super(helper, 16, 14, DrawPhase.PRE_DRAW);
    }

    @Override
    public void loadProgram(boolean source) {
        super.loadProgram(source);
        fetchUniforms();
    }

    @Override
    public void draw(float[] baseMatrix, FloatBuffer inputData, int vtxStride, int vtxN, float[] uvMatrix, FloatBuffer uvData, int uvStride, int uvN) {
        applyTransform(baseMatrix);
        glHelper.prepareBasicDraw(program, mvpMatrix, inputData, vtxN, uvMatrix, uvData, uvStride, uvN);
        bindUniforms();
        glHelper.drawBasicIndexedClear(program, mesh.indexCount, mesh.indexBuffer);
    }

    @Override
    protected void bindUniforms() {
        GlUtils.setUniform1i(orientationUniform, computeFlip());
    }

    @Override
    protected void fetchUniforms() {
        orientationUniform = GlUtils.getUniformLocation(program.program, "cOrientation");
    }

    private int computeFlip() {
        int flip;
        if(orientation.isFlippedX()) {
            flip = 1;
        }
        else {
            flip = 0;
        }
        // A renderer transform inverts the flag: not flipped with a transform gives 1, flipped
        // with a transform gives 0.
        flip = (glHelper.hasTransform())?(1 - flip):flip;
        return flip;
    }

}
