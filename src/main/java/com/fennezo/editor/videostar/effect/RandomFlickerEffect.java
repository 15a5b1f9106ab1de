/*
 * Draws the input with a randomly chosen value sent to the shader uniform cValue. loadProgram
 * loads the program and then looks up the uniform through onAfterDraw. draw refreshes the value
 * via onPrepare, applies the transform and prepares the buffers. It then sets the uniform via
 * onBindUniforms and issues the indexed draw.
 */
package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;

import java.nio.FloatBuffer;

class RandomFlickerEffect extends EffectPass {
    private int alphaLocation;
    private float randomAlpha = 0.0f;
    private int phase = 0;

    @Override
    public void loadProgram(boolean flip) {
        super.loadProgram(flip);
        // The uniform location belongs to the newly loaded program, so it is looked up only after
        // super.loadProgram returns.
        onAfterDraw();
    }

    RandomFlickerEffect(FrameBufferRenderer context) {
        super(context, 30, 21, DrawPhase.PRE_DRAW);
    }

    @Override
    public void draw(float[] mvp, FloatBuffer pos, int offsetPos, int sizePos, float[] tex, FloatBuffer texBuffer, int offsetTex, int sizeTex) {
        onPrepare();
        applyTransform(mvp);
        this.glRenderer.prepareBasicDraw(this.shaderProgram, this.mvpMatrix, pos, sizePos, tex, texBuffer, offsetTex, sizeTex);
        onBindUniforms();
        this.glRenderer.drawBasicIndexedClear(this.shaderProgram, this.mesh.indexCount, this.mesh.indexBuffer);
    }

    // Picks a new random value in [0.2, 0.8) on every other frame
    @Override
    protected void onPrepare() {
        if (this.phase == 0) {
            float nextValue = (float) Math.random();
            // Example: Math.random() returning 0.5 gives 0.5 * 0.6 + 0.2 = 0.5.
            this.randomAlpha = (nextValue * 0.60000002f) + 0.2f;
            this.phase = 1;
            return;
        }
        // phase alternates between 0 and 1, so each random value is used for two consecutive
        // draws.
        this.phase = 0;
    }

    @Override
    protected void onBindUniforms() {
        GlUtils.setUniform1f(this.alphaLocation, this.randomAlpha);
    }

    @Override
    protected void onAfterDraw() {
        this.alphaLocation = GlUtils.getUniformLocation(this.shaderProgram.program, "cValue");
    }
}
