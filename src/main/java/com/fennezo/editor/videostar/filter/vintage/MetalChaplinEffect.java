/*
 * Layers five textures over the wrapped pass to give a flickering metal look for effect id 401.
 * prepare runs the base setup, then loads the textures and their uniform locations. draw renders
 * the pass into an offscreen target and the effect quad in an order that depends on isPreDraw.
 * Between drawTexture and drawTextureIndexed it uploads matrices and values that the rate-10 gate
 * re-randomises, and binds the textures. release deletes the program and every texture;
 * re-preparing does the same, because the base prepare calls this release.
 */
package com.fennezo.editor.videostar.filter.vintage;

import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlException;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar_framework.gl.MatrixUtils;
import com.fennezo.editor.videostar_framework.gl.TextureWrapMode;
import com.fennezo.editor.videostar.render.FrameRateLimiter;

import java.nio.FloatBuffer;
import java.util.Random;

/**
 * Metal overlays and moving noise for that old-time Chaplin flick.
 */
class MetalChaplinEffect extends BaseEffect {

	// Limits how often the random matrices and values change.
	private final FrameRateLimiter gate = FrameRateLimiter.ofRate(10);
	// RNG for the overlay and noise placement.
	private final Random random = new Random();

	// Overlay matrices and scratch matrices.
	private final float[] noiseOverlayMatrix = new float[16];
	/**
	 * The final overlay transform sent to the shader. It changes only on a gate tick and keeps its
	 * last value between ticks.
	 */
	private final float[] scaleOverlayMatrix = new float[16];
	/**
	 * rotationMatrix and baseMatrix are scratch matrices passed in alternating order, so each step
	 * of updateMatrices builds on the one before.
	 */
	private final float[] rotationMatrix = new float[16];
	private final float[] baseMatrix = new float[16];

	private int texture0Location;
	private int texture00Location;
	private int texture02Location;
	private int texture03Location;
	private int textureTmLocation;

	/**
	 * GL texture ids filled by loadResources and deleted in release.
	 */
	private int noiseTexture, overlay1Texture, overlay2Texture, overlay3Texture, tmapTexture;
	private int noiseOpacityLocation, noiseOverlayMatrixLocation, scaleOverlayMatrixLocation, translateLocation;

	/**
	 * translateValue lies in [-1, 1) and noiseOpacity in [0, 0.5); both are only re-rolled on a
	 * gate tick.
	 */
	private float translateValue;
	private float noiseOpacity;

	MetalChaplinEffect(FrameBufferRenderer glContext) {
		super(401, glContext);
	}

	/**
	 * Called after drawTexture and before drawTextureIndexed in both branches of draw().
	 */
	private void applyUniforms(boolean isPreDraw) {
		// Refresh the random matrices and values when the gate ticks.
		updateMatrices(isPreDraw);

		// General effect values
		GlUtils.setUniform1f(translateLocation, translateValue);
		// These uploads happen on every draw even without a tick, so the shader keeps seeing the
		// last random values.
		GlUtils.setUniform1f(noiseOpacityLocation, noiseOpacity);
		GlUtils.setUniformMatrix4(noiseOverlayMatrixLocation, 1, false, this.noiseOverlayMatrix, 0);
		GlUtils.setUniformMatrix4(scaleOverlayMatrixLocation, 1, false, this.scaleOverlayMatrix, 0);

		// Bind multiple textures
		GlUtils.bindTexture(2, texture0Location, noiseTexture, TextureWrapMode.LINEAR);
		// Each sampler gets its own texture unit from 2 to 6, and the tone map sits on unit 4 out
		// of call order. Any new texture has to avoid these five units.
		GlUtils.bindTexture(3, texture00Location, overlay1Texture, TextureWrapMode.REPEAT);
		GlUtils.bindTexture(5, texture02Location, overlay2Texture, TextureWrapMode.LINEAR);
		GlUtils.bindTexture(6, texture03Location, overlay3Texture, TextureWrapMode.CLAMP_TO_EDGE);
		GlUtils.bindTexture(4, textureTmLocation, tmapTexture, TextureWrapMode.CLAMP_TO_EDGE);
	}


	private void updateMatrices(boolean isPreDraw) {

		if (gate.tryTick()) {
			// Matrices
			MatrixUtils.setIdentity(noiseOverlayMatrix);
			MatrixUtils.setIdentity(rotationMatrix);
			MatrixUtils.setIdentity(baseMatrix);

			// A random whole degree from 0 to 359 becomes radians; for example, 90 gives π/2 ≈
			// 1.5708.
			MatrixUtils.setRotationZ((float) (random.nextInt(360) * Math.PI / 180), noiseOverlayMatrix);

			// Random jitter for the overlays (old film jumpiness!)
			noiseOpacity = random.nextFloat() / 2.0f;
			// For example, nextFloat 0.75 gives 0.75*2 - 1 = 0.5.
			translateValue = (random.nextFloat() * 2.0f) - 1.0f;

			// Outside the pre-draw pass, start from a 90 degree rotation
			if (!isPreDraw) {
				MatrixUtils.rotate(rotationMatrix, baseMatrix, 1.570795F);
			}
			if (isPreDraw) {
				// Translate along x
				MatrixUtils.translate(baseMatrix, rotationMatrix, translateValue, 0f);
			} else {
				// Translate along y, then rotate by 90 degrees
				MatrixUtils.translate(baseMatrix, rotationMatrix, 0f, translateValue);
				// A second quarter turn follows the y translation, and its result is copied back
				// into rotationMatrix so the final orientation rotate starts from it.
				MatrixUtils.rotate(rotationMatrix, scaleOverlayMatrix, 1.570795F);
				MatrixUtils.copy(scaleOverlayMatrix, rotationMatrix);
			}
			// Rotate by the current orientation
			MatrixUtils.rotate(rotationMatrix, scaleOverlayMatrix, angle.getAngleRadians());
		}

	}

	/** Loads the textures and looks up the uniform locations. */
	private void loadResources() throws GlException {
		// Must run after super.prepare() has compiled textureHandle, because the lookups below use
		// its program.
		noiseTexture = GlUtils.loadTexture(R.drawable.metal_chaplin_noise, DZDazzleApplication.getAppContext());
		overlay1Texture = GlUtils.loadTexture(R.drawable.metal_chaplin_overlay1, DZDazzleApplication.getAppContext());
		overlay2Texture = GlUtils.loadTexture(R.drawable.metal_chaplin_overlay2, DZDazzleApplication.getAppContext());
		overlay3Texture = GlUtils.loadTexture(R.drawable.metal_chaplin_overlay3, DZDazzleApplication.getAppContext());
		tmapTexture = GlUtils.loadTexture(R.drawable.metal_chaplin_tmap, DZDazzleApplication.getAppContext());
		texture0Location = GlUtils.getUniformLocation(this.textureHandle.program, "sTexture0");
		texture00Location = GlUtils.getUniformLocation(this.textureHandle.program, "sTexture00");
		texture02Location = GlUtils.getUniformLocation(this.textureHandle.program, "sTexture02");
		texture03Location = GlUtils.getUniformLocation(this.textureHandle.program, "sTexture03");
		textureTmLocation = GlUtils.getUniformLocation(this.textureHandle.program, "sTextureTM");
		translateLocation = GlUtils.getUniformLocation(textureHandle.program, "translateValue");
		noiseOpacityLocation = GlUtils.getUniformLocation(textureHandle.program, "noiseOpacity");
		noiseOverlayMatrixLocation = GlUtils.getUniformLocation(textureHandle.program, "noiseOverlayMatrix");
		scaleOverlayMatrixLocation = GlUtils.getUniformLocation(textureHandle.program, "scaleOverlayMatrix");
	}

	@Override
	public void draw(float[] mvpMatrix, FloatBuffer positions, int posOffset, int posStride,
					 float[] texMatrix, FloatBuffer texCoords, int coordOffset, int coordStride,
					 boolean isPreDraw) {

		// preDraw is false only when prepare found a stage other than PRE_DRAW. The first draw
		// after such a prepare therefore renders the pass offscreen once and sets the flag, so
		// this block runs once per prepare.
		if (!this.preDraw) {
			this.preDraw = true;
			this.glContext.beginOffscreen(true);
			this.pass.draw(mvpMatrix, positions, posOffset, posStride,
					texMatrix, texCoords, coordOffset, coordStride);
			this.glContext.restoreViewport();

			// If no framebuffer is bound after that first pass, the effect is skipped for this
			// call.
			if (!glContext.isFramebufferBound()) {
				return;
			}
		}

		// Pre-draw order puts the pass into the offscreen target first and then draws the effect
		// quad. The else branch reverses this, drawing the effect offscreen first and letting the
		// pass draw last.
		if (isPreDraw) {
			this.glContext.beginOffscreen(true);
			this.pass.draw(mvpMatrix, positions, posOffset, posStride,
					texMatrix, texCoords, coordOffset, coordStride);
			this.glContext.restoreViewport();

			if (this.overlayHandle > -1) {
				// The second argument is true only when the rotation swaps width and height: 90 or
				// 270 give true, while 0 or 180 give false.
				this.glContext.bindTargetTexture(this.overlayHandle, (rotation == 90) || (rotation == 270));
			}

			this.glContext.drawTexture(textureHandle, program.vertexBuffer,
					program.textureCoordBuffer, posStride, coordStride);
			applyUniforms(true);
			this.glContext.drawTextureIndexed(textureHandle, program.indexBuffer, program.indexCount);
			// Unbinding is guarded by the same test as the bind, so a target is released only if
			// one was bound.
			if (this.overlayHandle > -1) {
				this.glContext.unbindFramebufferTarget();
			}
		} else {
			this.glContext.beginOffscreen(true);
			this.glContext.drawTexture(this.textureHandle, this.program.vertexBuffer,
					this.program.textureCoordBuffer, posStride, coordStride);
			applyUniforms(false);
			this.glContext.drawTextureIndexed(this.textureHandle, this.program.indexBuffer, this.program.indexCount);
			this.glContext.restoreViewport();

			if (this.overlayHandle > -1) {
				this.glContext.bindTargetTexture(this.overlayHandle, (rotation == 90) || (rotation == 270));
			}

			this.pass.draw(mvpMatrix, positions, posOffset, posStride,
					texMatrix, texCoords, coordOffset, coordStride);
			if (this.overlayHandle > -1) {
				this.glContext.unbindFramebufferTarget();
			}
		}
	}

	@Override
	public boolean prepare() {
		// Resources are loaded only when the base prepare succeeded. A GlException during loading
		// returns false, and any textures loaded before it stay until the next release.
		if (super.prepare()) {
			try {
				loadResources();
				return true;
			} catch (GlException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
    public void release() {
		// Deletes the program first, then the five textures loaded by loadResources.
		super.release();
		GlUtils.deleteTexture(overlay1Texture);
		GlUtils.deleteTexture(overlay2Texture);
		GlUtils.deleteTexture(overlay3Texture);
		GlUtils.deleteTexture(noiseTexture);
		GlUtils.deleteTexture(tmapTexture);
	}
}
