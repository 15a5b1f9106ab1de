/*
 * Base for passes that draw one image texture over the frame after the main pass, with a zoom
 * animation. resetState starts the overlay scale at 100, and beforeDraw then divides it down to
 * 1.6. After that it grows the scale by 5% per step until it exceeds 2.4, where the animation
 * stops. Subclasses supply the texture in loadTexture. draw renders with the current scale and
 * only then advances the animation, so each draw shows the scale left by the previous one.
 */
package com.fennezo.editor.videostar_framework.effects;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar_framework.gl.TextureWrapMode;
import com.fennezo.editor.videostar_framework.renderer.Throttle;

import java.nio.FloatBuffer;

abstract class OverlayBaseFilter extends RenderPass {
    private int valueHandle;
    private int textureHandle;
    private int mvpHandle;
    /**
     * Set by the subclass's loadTexture and deleted in release.
     */
    protected int textureId;

    private final float[] mvpMatrix8 = new float[16];

    private float pulseScale;
    /**
     * Divisor for each shrink step, lowered by 0.01 per step down to about 1.05, so the zoom slows
     * as it nears its target.
     */
    private float pulseFactor = 1.7f;
    private boolean growing;
    private boolean shrinking;

    protected float alpha = 1.0f;

    private final Throttle timer = Throttle.ofFps(60);

    OverlayBaseFilter(final FrameBufferRenderer glHelper, final int id, final int shaderId) {
        super(glHelper, id, shaderId, DrawPhase.POST_DRAW);
    }

    private void applyUniforms(float[] mvpMatrix2) {
        glHelper.applyTransform(pulseScale, orientation, mvpMatrix8);

        GlUtils.setUniform1f(valueHandle, 0.80f);
        GlUtils.bindTexture(1, textureHandle, textureId, TextureWrapMode.CLAMP_TO_EDGE);

        GlUtils.setUniformMatrix4(mvpHandle, 1, false, mvpMatrix8, 0);
    }

    @Override
    public void loadProgram(final boolean forceLoad) {
        super.loadProgram(forceLoad);
        fetchUniforms();
        loadTexture();

        resetState();
    }

    @Override
    public void draw(final float[] mvpMatrix, final FloatBuffer vertexBuffer,
                     final int primitiveType, final int vertexCount, final float[] inputTexCoord,
                     final FloatBuffer texVertexBuffer, final int texVertexOffset, final int texVertexStride) {
        applyTransform(mvpMatrix);
        glHelper.prepareBasicDraw(program, this.mvpMatrix, vertexBuffer, vertexCount, inputTexCoord, texVertexBuffer, texVertexOffset, texVertexStride);
        glHelper.setScale(alpha);

        applyUniforms(inputTexCoord);
        glHelper.drawBasicIndexedClear(program, mesh.indexCount, mesh.indexBuffer);
        beforeDraw();
    }

    @Override
    public void release()
    {
        super.release();
        GlUtils.deleteTexture(textureId);
    }

    @Override
    protected void beforeDraw() {
        if (shrinking) {
            // Missed ticks of the 60 fps throttle, capped at 3 so that a long stall advances at
            // most three steps.
            int ticks = timer.missedTicks();
            if (ticks>3) ticks=3;
            for (int i=0; i<ticks; i++) {
                if (growing) {
                    // From 100: 100/1.7 ≈ 58.8, then /1.69 ≈ 34.8, then /1.68 ≈ 20.7, and so on
                    // until the scale drops below 1.6, where it is clamped and growing ends.
                    pulseScale /= pulseFactor;

                    if (pulseFactor>1.05f)
                        pulseFactor-=0.01f;

                    if (pulseScale < 1.6f) {
                        pulseScale = 1.6f;
                        growing = false;
                    }
                } else {
                    // From 1.6, nine steps give about 2.48 (1.6 × 1.05^9), which passes 2.4 and
                    // clears shrinking, so the scale then stays fixed.
                    pulseScale *= 1.05f;
                    if (pulseScale > 2.4f) {
                        shrinking = false;
                    }
                }
            }
        }
    }

    @Override
    protected void fetchUniforms() {
        valueHandle = GlUtils.getUniformLocation(program.program, "cValue");
        textureHandle = GlUtils.getUniformLocation(program.program, "sTexture0");
        mvpHandle = GlUtils.getUniformLocation(program.program, "uOverlayMVPMatrix");
    }

    protected abstract void loadTexture();

    protected void resetState() {
        pulseScale = 100.0f;
        pulseFactor = 1.7f;
        growing = true;
        shrinking = true;
    }
}
