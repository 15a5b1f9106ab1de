/*
 * Draws before the frame; its only effect is to animate the inherited scaleX and scaleY on a
 * 60-per-second limiter, and the draw itself is the basic indexed draw.
 */
package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar.render.FrameRateLimiter;

import java.nio.FloatBuffer;

class PulseFilter extends EffectPass {
    private float phase;
    private final FrameRateLimiter frameTimer;

    PulseFilter(FrameBufferRenderer gLContext) {
        super(gLContext, 17, 15, DrawPhase.PRE_DRAW);
        this.phase = 1.0f;
        this.frameTimer = FrameRateLimiter.ofRate(60);
    }

    @Override
    public void draw(float[] fArr, FloatBuffer floatBuffer, int i, int i2, float[] fArr2, FloatBuffer floatBuffer2, int i3, int i4) {
        onPrepare();
        applyTransform(fArr);
        glRenderer.prepareBasicDraw(this.shaderProgram, this.mvpMatrix, floatBuffer, i2, fArr2, floatBuffer2, i3, i4);
        glRenderer.drawBasicIndexedClear(this.shaderProgram, mesh.indexCount, mesh.indexBuffer);
    }

    @Override
    protected void onPrepare() {
        if (this.frameTimer.tryTick()) {
            // scale grows from 1 to 4, shrinks back to 1, then the cycle restarts
            if (this.phase < 4.0f) {
                this.scaleX = this.scaleY = this.phase;
            } else if (this.phase < 7.0f) {
                this.scaleX = this.scaleY = 4.0f - (this.phase - 4.0f);
            } else {
                this.phase = 1.0f;
            }
            // The phase steps by 0.1 a tick, so the scale rises from 1 to 4 over about 30 ticks
            // and falls back over about 30 more. On reaching 7 the phase resets to 1, leaving the
            // scale unchanged for that tick, and continues from 1.1.
            this.phase += 0.1f;
        }
    }
}
