/*
 * Scales the drawn input up and down in steps over time. draw first calls onPrepare, then applies
 * the transform and issues an indexed draw through the renderer. onPrepare advances the pulse only
 * when the 25-rate FrameRateLimiter grants a tick. scale, frameCounter and pulseState carry the
 * pulse from one draw to the next.
 */
package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar.render.FrameRateLimiter;

import java.nio.FloatBuffer;

class PulseScaleEffect extends EffectPass {
    private float scale = 1.0f;
    private int frameCounter = 0;
    private int pulseState = 0;
    private final FrameRateLimiter frameTimer = FrameRateLimiter.ofRate(25);

    PulseScaleEffect(FrameBufferRenderer context) {
        super(context, 32, 15, DrawPhase.PRE_DRAW);
    }

    @Override
    public void draw(float[] mvp, FloatBuffer pos, int offsetPos, int sizePos, float[] tex, FloatBuffer texBuffer, int offsetTex, int sizeTex) {
        onPrepare();
        applyTransform(mvp);
        this.glRenderer.prepareBasicDraw(this.shaderProgram, this.mvpMatrix, pos, sizePos, tex, texBuffer, offsetTex, sizeTex);
        this.glRenderer.drawBasicIndexedClear(this.shaderProgram, this.mesh.indexCount, this.mesh.indexBuffer);
    }

    // Cycles the scale 1.1 -> 1.4 -> 1.0 every third tick
    @Override
    protected void onPrepare() {
        if (this.frameTimer.tryTick()) {
            // The state advances only when frameCounter is a multiple of 3. Ticks 0–2 use 1.1,
            // ticks 3–5 use 1.4, ticks 6–8 use 1.0, and tick 9 starts over, so one cycle spans
            // nine ticks.
            if (this.frameCounter % 3 == 0) {
                if (this.pulseState == 0) {
                    this.scale = 1.1f;
                    this.pulseState = 1;
                } else if (this.pulseState == 1) {
                    this.scale = 1.4f;
                    this.pulseState = 2;
                } else if (this.pulseState == 2) {
                    this.pulseState = 0;
                    this.scale = 1.0f;
                } else {
                    this.pulseState = 0;
                }
            }
            this.frameCounter++;
            // scaleX and scaleY are rewritten on every granted tick, including ticks where scale
            // did not change.
            this.scaleX = this.scale;
            this.scaleY = this.scale;
        }
    }
}
