/*
 * Runs as a pre-draw pass that draws the incoming frame once per draw call and uploads a "cValue"
 * float that flips between 0 and 1 whenever the limiter built with rate 20 lets a tick through.
 * loadProgram caches the uniform location once the shader is built. Each draw then flips the value
 * if a tick is due, prepares the basic draw, uploads the value and issues the indexed draw.
 */
package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar.render.FrameRateLimiter;

import java.nio.FloatBuffer;

/**
 * Toggles the cValue uniform between 0 and 1 each time the limiter ticks.
 */
class BlinkFilter extends EffectPass {

	/**
	 * Only ever 0 or 1; starting at 0 means the first tick uploads 1.
	 */
	private float blinkValue = 0;

	private int cValueHandle;

	private final FrameRateLimiter ticker = FrameRateLimiter.ofRate(20);

	BlinkFilter(FrameBufferRenderer glContext) {
		super(glContext, 28, 20, DrawPhase.PRE_DRAW);
	}

    @Override
	public void loadProgram(boolean sharedProgram) {

		super.loadProgram(sharedProgram);
		// onAfterDraw here only looks up the "cValue" location, so it has to follow
		// super.loadProgram, which sets up shaderProgram; before that the handle would not point
		// into the current program.
		onAfterDraw();
	}

    @Override
	public void draw(float[] mvpMatrix, FloatBuffer positions, int posOffset, int stride,
			float[] texMatrix, FloatBuffer texCoords, int coordOffset, int coordStride) {

		// The flip happens before onBindUniforms so a tick in this call is uploaded in the same
		// frame.
		onPrepare();
		applyTransform(mvpMatrix);
		glRenderer.prepareBasicDraw(shaderProgram, this.mvpMatrix, positions, stride,
				texMatrix, texCoords, coordOffset, coordStride);
		onBindUniforms();
		glRenderer.drawBasicIndexedClear(shaderProgram, mesh.indexCount, mesh.indexBuffer);
	}

	@Override protected void onPrepare() {

		if (ticker.tryTick()) {
			// Flip between 0 and 1.
			blinkValue = 1.0f - blinkValue;
		}
	}

	@Override protected void onBindUniforms() {

		GlUtils.setUniform1f(cValueHandle, blinkValue);
	}

	@Override protected void onAfterDraw() {

		cValueHandle = GlUtils.getUniformLocation(shaderProgram.program, "cValue");
	}
}
