/*
 * Pulses the incoming frame by scaling its Y and Z axes in a three-step cycle, advanced by a 25
 * fps throttle in beforeDraw, then draws through the indexed clear path.
 */
package com.fennezo.editor.videostar_framework.effects;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.renderer.Throttle;

import java.nio.FloatBuffer;

class PulseScaleEffect extends RenderPass {

    private Throttle timer;
    private float scale;
    private int frame;
    private int toggle;

    PulseScaleEffect(FrameBufferRenderer glHelper) {
        super(glHelper, 32, 15, DrawPhase.PRE_DRAW);
        scale = 1.0f;
        frame = 0;
        toggle = 0;
        timer = Throttle.ofFps(25);
    }

    @Override
    public void draw(float[] inputMatrix, FloatBuffer inputPos, int inputPosOffset, int inputPosSize, float[] inputUV, FloatBuffer inputUVFb, int inputUVOffset, int inputUVSize) {
        beforeDraw();
        applyTransform(inputMatrix);
        glHelper.prepareBasicDraw(program, mvpMatrix, inputPos, inputPosSize, inputUV, inputUVFb, inputUVOffset, inputUVSize);
        glHelper.drawBasicIndexedClear(program, mesh.indexCount, mesh.indexBuffer);
    }

    @Override
    protected void beforeDraw() {
        // Nothing changes on calls where the throttle has not ticked, so the pulse rate follows
        // the throttle rather than the number of draw calls.
        if(timer.tick()) {
            // steps through 1.0 -> 1.1 -> 1.4 every third tick
            if (frame % 3 == 0) {
                // Starting from toggle 0, ticks 0, 3, 6 and 9 set the scale to 1.1, 1.4, 1.0 and
                // 1.1; frame counts every tick, not only the changing ones.
                if (toggle == 0) {
                    scale = 1.1f;
                    toggle = 1;
                } else if (toggle == 1) {
                    scale = 1.4f;
                    toggle = 2;
                } else if (toggle == 2) {
                    toggle = 0;
                    scale = 1.0f;
                } else {
                    toggle = 0;
                }
            }
            frame++;
            // X is left unscaled, so the pulse stretches only the Y and Z axes.
            scaleY = scaleZ = scale;
        }
    }
}
