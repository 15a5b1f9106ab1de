/*
 * Draws a texture overlay after the frame and animates its zoom. The overlay scale starts at 100
 * and is divided by a shrinking factor until it is clamped at 1.6. It then grows 5% per tick until
 * it passes 2.4, where it stops. loadProgram looks up the overlay uniforms, has the subclass load
 * oTexture and restarts the animation. Each draw binds the overlay with a matrix built from the
 * current scale, issues the indexed draw, and only then advances the animation in onPrepare.
 */
package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar_framework.gl.TextureWrapMode;
import com.fennezo.editor.videostar.render.FrameRateLimiter;

import java.nio.FloatBuffer;

abstract class AnimatedOverlayFilter extends EffectPass {

    /**
     * Filled by glRenderer.applyTransform on every draw and uploaded as uOverlayMVPMatrix.
     */
    private final float[] overlayMatrix = new float[16];
    protected int oTexture;

    /**
     * Overlay scale: set to 100 by resetAnimation, brought down to 1.6 by onPrepare and then
     * raised past 2.4.
     */
    private float scale;

    private boolean shrinking;

    /**
     * Divisor for the shrinking phase; it loses 0.01 per tick while above 1.05, so each step
     * shrinks less than the one before.
     */
    private float zoomFactor = 1.7f;
    protected float sTexture = 1.0f;

    private boolean animating;

    private final FrameRateLimiter tickTimer = FrameRateLimiter.ofRate(60);
    AnimatedOverlayFilter(FrameBufferRenderer glContext, int i, int i2) {
        super(glContext, i, i2, DrawPhase.POST_DRAW);
    }

    private int cValueLocation;
    private int textureUnit;
    private int overlayMatrixLocation;

    protected abstract void loadTexture();

    /**
     * Restarts from scale 100 in the shrinking phase; loadProgram calls it, so every program load
     * replays the whole zoom.
     */
    protected void resetAnimation() {
        this.scale = 100.0f;
        this.zoomFactor = 1.7f;
        this.shrinking = true;
        this.animating = true;
    }

    private void bindOverlay(float[] fArr) {
        glRenderer.applyTransform(this.scale, orientation, this.overlayMatrix);
        GlUtils.setUniform1f(cValueLocation, 0.8f);
        GlUtils.bindTexture(1, this.textureUnit, this.oTexture, TextureWrapMode.CLAMP_TO_EDGE);
        GlUtils.setUniformMatrix4(this.overlayMatrixLocation, 1, false, this.overlayMatrix, 0);
    }

    @Override
    public void loadProgram(boolean z) {
        super.loadProgram(z);
        onAfterDraw();
        loadTexture();
        resetAnimation();
    }

    @Override
    public void draw(float[] fArr, FloatBuffer floatBuffer, int i, int i2, float[] fArr2, FloatBuffer floatBuffer2, int i3, int i4) {
        applyTransform(fArr);
        glRenderer.prepareBasicDraw(this.shaderProgram, this.mvpMatrix, floatBuffer, i2, fArr2, floatBuffer2, i3, i4);
        glRenderer.setScale(this.sTexture);
        bindOverlay(fArr2);
        glRenderer.drawBasicIndexedClear(this.shaderProgram, mesh.indexCount, mesh.indexBuffer);
        // Advancing after the draw means a scale change shows on the next frame, so the first
        // frame after a reset is drawn at scale 100.
        onPrepare();
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        GlUtils.deleteTexture(this.oTexture);
    }

    @Override
    protected void onPrepare() {
        int i = 3;
        if (this.animating) {
            // catch up on at most three elapsed ticks per frame
            int consumeTicks = this.tickTimer.consumeTicks(false);
            // More than three pending ticks still run only three steps, so a long stall cannot
            // jump the animation far ahead; zero or fewer ticks run no step.
            if (consumeTicks <= 3) {
                i = consumeTicks;
            }
            for (int i2 = 0; i2 < i; i2++) {
                if (this.shrinking) {
                    // From 100 the first step gives 100 / 1.7 ≈ 58.8 and lowers the factor to
                    // 1.69; the ninth step takes the scale below 1.6, where it is clamped.
                    this.scale /= this.zoomFactor;
                    if (this.zoomFactor > 1.05f) {
                        this.zoomFactor -= 0.01f;
                    }
                    if (this.scale < 1.6f) {
                        this.scale = 1.6f;
                        this.shrinking = false;
                    }
                } else {
                    // From 1.6, growing 5% a step passes 2.4 on the ninth step (1.6 × 1.05^9 ≈
                    // 2.48), which ends the animation and leaves the scale there.
                    this.scale = 1.05f * this.scale;
                    if (this.scale > 2.4f) {
                        this.animating = false;
                    }
                }
            }
        }
    }

    @Override
    protected void onAfterDraw() {
        // Needs shaderProgram.program, so loadProgram calls it after super.loadProgram;
        // bindOverlay writes to these three locations.
        this.cValueLocation = GlUtils.getUniformLocation(this.shaderProgram.program, "cValue");
        this.textureUnit = GlUtils.getUniformLocation(this.shaderProgram.program, "sTexture0");
        this.overlayMatrixLocation = GlUtils.getUniformLocation(this.shaderProgram.program, "uOverlayMVPMatrix");
    }
}
