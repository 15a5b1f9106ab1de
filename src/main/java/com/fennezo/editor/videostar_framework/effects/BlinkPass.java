/*
 * Fragment pass that toggles a float uniform between 0 and 1 at most 20 times per second, so the
 * frame blinks. Each draw first advances the toggle. It then sets up the quad with the caller's
 * vertex and UV data, uploads the value and draws.
 */
package com.fennezo.editor.videostar_framework.effects;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar_framework.renderer.Throttle;

import java.nio.FloatBuffer;

class BlinkPass extends RenderPass {

    private float blinkValue = 0.f;
    /**
     * tick() returns true at most once per 50 ms (1000 / 20), so draws that come faster keep the
     * same value between flips.
     */
    private final Throttle blinkTimer = Throttle.ofFps(20);
    private int blinkUniform;

    BlinkPass(FrameBufferRenderer helper) {
        super(helper, 38, 27, DrawPhase.PRE_DRAW);
    }

    @Override
    public void loadProgram(boolean source) {
        super.loadProgram(source);
        // A uniform location belongs to one program object, so it has to be fetched again after
        // super replaces the program.
        fetchUniforms();
    }

    @Override
    public void draw(float[] baseMatrix, FloatBuffer inputData, int vtxStride, int vtxN, float[] uvMatrix, FloatBuffer uvData, int uvStride, int uvN) {
        beforeDraw();
        applyTransform(baseMatrix);
        glHelper.prepareBasicDraw(program, mvpMatrix, inputData, vtxN, uvMatrix, uvData, uvStride, uvN);
        bindUniforms();
        glHelper.drawBasicIndexedClear(program, mesh.indexCount, mesh.indexBuffer);
    }

    @Override
    protected void beforeDraw() {
        if(blinkTimer.tick()) {
            // blinkValue starts at 0 and only ever becomes 1 minus itself, so it alternates
            // exactly between 0 and 1.
            blinkValue = 1f - blinkValue;
        }
    }

    @Override
    protected void bindUniforms() {
        GlUtils.setUniform1f(blinkUniform, blinkValue);
    }

    @Override
    protected void fetchUniforms() {
        blinkUniform = GlUtils.getUniformLocation(program.program, "cValue");
    }
}
