package com.fennezo.editor.videostar.filter.vintage;

import android.graphics.Rect;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlException;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar_framework.gl.MatrixUtils;
import com.fennezo.editor.videostar_framework.gl.TextureWrapMode;
import com.fennezo.editor.videostar.render.FrameRateLimiter;
import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.assets.ResourceFiles;

import java.nio.FloatBuffer;
import java.util.Random;

/**
 * Three falling snow textures move at different speeds, plus a tmap texture, all drawn with the
 * legacy program.
 */
class SnowfallEffect extends BaseEffect {

	// Limits how often the snowfall layers advance.
	private final FrameRateLimiter gate = FrameRateLimiter.ofRate(30);
	// RNG for the starting offset of each layer.
	private final Random random = new Random();
	// Current X offsets for the three snowfall layers.
	private final float[] offsets = new float[3];
	// Current Y positions for the three snowfall layers (start at -1 and grow each tick).
	private final float[] positions = new float[3];
	// Per-layer speeds added to the positions each tick.
	private final float[] speeds = new float[] { 0.144f, 0.072f, 0.036f };
	// Scratch matrices used when rebuilding transforms for each layer.
	private final float[] tempMatrix = new float[16];
	/**
	 * Scratch matrices shared by every compute method. Their contents do not carry over between
	 * calls.
	 */
	private final float[] tempMatrix2 = new float[16];
	private final float[] tempMatrix3 = new float[16];
	/**
	 * One matrix per layer, uploaded to uOverlayMatrix1 to uOverlayMatrix3 in the same index order
	 * as overlayMatrixLocations.
	 */
	private final float[][] overlayMatrices = new float[3][16];
	private int snowfall1Texture, snowfall2Texture, snowfall3Texture, christmasTexture;
	private int texture1Location, texture2Location, texture3Location, textureTmLocation;
	private int[] overlayMatrixLocations = new int[3];

	SnowfallEffect(FrameBufferRenderer glContext) {
		super(408, glContext);
		// Layers must hold their start values before the first matrices are built.
		resetPositions();
	}

	private void loadResources() throws GlException {

		this.snowfall1Texture = ResourceFiles.loadTexture(ResourceFiles.getThemesPath(), MediaResource.GL_SNOWFALL1);
		this.snowfall2Texture = ResourceFiles.loadTexture(ResourceFiles.getThemesPath(), MediaResource.GL_SNOWFALL2);
		this.snowfall3Texture = ResourceFiles.loadTexture(ResourceFiles.getThemesPath(), MediaResource.GL_SNOWFALL3);
		this.christmasTexture = ResourceFiles.loadTexture(ResourceFiles.getThemesPath(), MediaResource.GL_CHRISTMAS_TMAP);
		// These lookups use the program compiled by super.prepare(), so they must follow it.
		this.textureTmLocation = GlUtils.getUniformLocation(this.textureHandle.program, "sTextureTM");
		this.texture1Location = GlUtils.getUniformLocation(this.textureHandle.program, "sTexture1");
		this.texture2Location = GlUtils.getUniformLocation(this.textureHandle.program, "sTexture2");
		this.texture3Location = GlUtils.getUniformLocation(this.textureHandle.program, "sTexture3");
		this.overlayMatrixLocations[0] = GlUtils.getUniformLocation(this.textureHandle.program, "uOverlayMatrix1");
		this.overlayMatrixLocations[1] = GlUtils.getUniformLocation(this.textureHandle.program, "uOverlayMatrix2");
		this.overlayMatrixLocations[2] = GlUtils.getUniformLocation(this.textureHandle.program, "uOverlayMatrix3");
	}

	/**
	 * Positions advance here, after the caller has built the matrices. A step therefore shows up
	 * from the next draw.
	 */
	private void applyUniforms() {
		// Advance the layers when the gate ticks.
		advanceIfDue();
		// Textures for the overlay
		GlUtils.bindTexture(2, this.texture1Location, this.snowfall1Texture, TextureWrapMode.REPEAT);
		GlUtils.bindTexture(3, this.texture2Location, this.snowfall2Texture, TextureWrapMode.REPEAT);
		GlUtils.bindTexture(4, this.texture3Location, this.snowfall3Texture, TextureWrapMode.REPEAT);
		GlUtils.bindTexture(5, this.textureTmLocation, this.christmasTexture, TextureWrapMode.CLAMP_TO_EDGE);
		// Overlay matrices
		for (int i = 0; i < 3; i++) {
			GlUtils.setUniformMatrix4(this.overlayMatrixLocations[i], 1, false, this.overlayMatrices[i], 0);
		}
	}

	private void resetPositions() {
		// Start every layer at -1 with a random horizontal offset of -1 or 0.
		for (int i = 0; i < 3; i++) {
			this.positions[i] = -1.0f;
			this.offsets[i] = this.random.nextInt(2) - 1;
		}
	}

	private void advanceIfDue() {
		// resetPositions runs only from the constructor, so positions keep growing. After 10
		// ticks, layer 0 is at -1 + 10 * 0.144 = 0.44.
		if (this.gate.tryTick()) {
			advancePositions();
		}
	}

	/** Builds the pre-draw overlay matrices, choosing the off-screen or flat path. */
	private void chooseOverlayMatrices() {
		// Offscreen rendering sizes the layers from the viewport. On screen they are sized from
		// the orientation angle.
		if (this.glContext.hasTransform()) {
			computeRectOverlayMatrices();
		} else {
			computeFlatOverlayMatrices();
		}
	}

	/** first pass - pre draw. */
	private void computeFlatOverlayMatrices() {
		MatrixUtils.setIdentity(this.tempMatrix);

		// Landscape divides the y scale by the aspect ratio, and portrait divides the x scale.
		// With an aspect ratio of 2, landscape gives 0.5 by 0.25.
		if (angle.isRealLandscape()) {
			// Scale by half, corrected for the aspect ratio
			MatrixUtils.scale(tempMatrix, tempMatrix2, 0.5f, 0.5f / glContext.getAspectRatio());
		} else {
			MatrixUtils.scale(tempMatrix, tempMatrix2, 0.5f / glContext.getAspectRatio(), 0.5f);
		}
		// Translate each snowfall to the correct location
		for (int i = 0; i < 3; i++) {
			// The scale factors swap with orientation, matching the swapped scale above.
			if (this.angle.isRealLandscape()) {
				MatrixUtils.translate(this.tempMatrix2, this.tempMatrix,
						-offsets[i] * glContext.getScaleX(), -positions[i] * glContext.getScaleY());
			} else {
				MatrixUtils.translate(this.tempMatrix2, this.tempMatrix,
						-offsets[i] * glContext.getScaleY(), -positions[i] * glContext.getScaleX());
			}
			// Rotate by the current orientation
			MatrixUtils.rotate(this.tempMatrix, this.tempMatrix3, this.angle.getAngleRadians());
			// Apply it to the overlay
			MatrixUtils.copy(this.tempMatrix3, this.overlayMatrices[i]);
		}
	}

	/** Recomputes scaled/translated overlay matrices for the three falling snow layers on rectangular viewports. */
	private void computeRectOverlayMatrices() {
		MatrixUtils.setIdentity(this.tempMatrix);
		// Scale to the viewport's aspect ratio
		Rect coreViewport = this.glContext.getViewRect();
		// Orientation comes from the viewport shape, not the angle. A square viewport counts as
		// portrait.
		float matrix[] = (coreViewport.width() > coreViewport.height())
				? new float[]{0.5f, 0.5f / glContext.getAspectRatio(), 1} // Landscape
				: new float[]{0.5f / glContext.getAspectRatio(), 0.5f, 1}; // Portrait
		// The third entry of 1 leaves z unscaled.
		MatrixUtils.setScale(matrix, this.tempMatrix2);
		// Translate each snowfall to the correct location
		for (int i = 0; i < 3; i++) {
			// This path adds no rotation and leaves offsets and positions unscaled.
			MatrixUtils.translate(this.tempMatrix2, this.tempMatrix, -this.offsets[i], -this.positions[i]);
			MatrixUtils.copy(this.tempMatrix, this.overlayMatrices[i]);
		}
	}

	/** Builds the second-pass overlay matrices, choosing the off-screen or flat path. */
	private void chooseRotatedOverlayMatrices() {
		if (this.glContext.hasTransform()) {
			computeRotatedRectOverlayMatrices();
		} else {
			computeRotatedFlatOverlayMatrices();
		}
	}

	/** second pass - draw() */
	private void computeRotatedFlatOverlayMatrices() {
		MatrixUtils.setIdentity(this.tempMatrix3);
		if (this.angle.isRealLandscape()) {
			// Scale by half, corrected for the aspect ratio
			MatrixUtils.scale(this.tempMatrix3, this.tempMatrix2, 0.5f, 0.5f / glContext.getAspectRatio());
		} else {
			MatrixUtils.scale(this.tempMatrix3, this.tempMatrix2, 0.5f / glContext.getAspectRatio(), 0.5f);
		}
		// Translate each snowfall to the correct location
		for (int i = 0; i < 3; i++) {
			if (this.angle.isRealLandscape()) {
				MatrixUtils.translate(this.tempMatrix2, this.tempMatrix,
						(-this.offsets[i] * glContext.getScaleX()), (-this.positions[i] * glContext.getScaleY()));
			} else {
				MatrixUtils.translate(this.tempMatrix2, this.tempMatrix,
						(-this.offsets[i] * glContext.getScaleY()), (-this.positions[i] * glContext.getScaleX()));
			}

			// Rotates by 3.14159, about pi, less than the pre-draw flat path.
			MatrixUtils.rotate(this.tempMatrix, this.tempMatrix3, this.angle.getAngleRadians() - 3.14159F);
			MatrixUtils.copy(this.tempMatrix3, this.overlayMatrices[i]);
		}
	}

	/** Rotated overlay matrices scaled for rect viewports during the second pass. */
	private void computeRotatedRectOverlayMatrices() {
		MatrixUtils.setIdentity(this.tempMatrix);

		// Scale to the viewport's aspect ratio
		Rect coreViewport = this.glContext.getViewRect();
		float[] matrix = (coreViewport.width() > coreViewport.height())
				? new float[]{0.5f, (0.5f / glContext.getAspectRatio()), 1}  // Landscape
				: new float[]{(0.5f / glContext.getAspectRatio()), 0.5f, 1}; // Portrait
		MatrixUtils.setScale(matrix, this.tempMatrix2);
		// Translate each snowfall to the correct location
		for (int i = 0; i < 3; i++) {
			// Unlike the pre-draw rect path, offsets and positions are not negated here.
			MatrixUtils.translate(this.tempMatrix2, this.tempMatrix, this.offsets[i], this.positions[i]);
			MatrixUtils.copy(this.tempMatrix, this.overlayMatrices[i]);
			// Tests isLandscape, while the flat paths test isRealLandscape.
			if (this.angle.isLandscape()) {
				MatrixUtils.rotate(this.overlayMatrices[i], this.tempMatrix, this.angle.getAngleRadians());
				MatrixUtils.copy(this.tempMatrix, this.overlayMatrices[i]);
			}
			// A non-zero pass strength adds another quarter turn, about pi/2.
			if (this.pass.getStrength() != 0.0f) {
				MatrixUtils.rotate(this.overlayMatrices[i], this.tempMatrix, 1.570795F);
				MatrixUtils.copy(this.tempMatrix, this.overlayMatrices[i]);
			}
		}
	}

	/** Advances each falling flake layer by its fixed speed. */
	private void advancePositions() {
		for (int i = 0; i < 3; i++) {
			this.positions[i] += this.speeds[i];
		}
	}

	@Override
	public void draw(float[] mvpMatrix, FloatBuffer positions, int posOffset, int posStride,
					 float[] texMatrix, FloatBuffer texCoords, int coordOffset, int coordStride,
					 boolean isPreDraw) {

		// The first draw after prepare only renders the pass into the target. There is no
		// offscreen fall-through, so that frame shows no snow.
		if (!this.preDraw) {
			this.preDraw = true;
			this.glContext.beginOffscreen(true);
			this.pass.draw(mvpMatrix, positions, posOffset, posStride,
					texMatrix, texCoords, coordOffset, coordStride);
			this.glContext.restoreViewport();
		} else if (isPreDraw) {
			// Matrices are built before applyUniforms advances the positions.
			chooseOverlayMatrices();
			this.glContext.beginOffscreen(true);
			this.pass.draw(mvpMatrix, positions, posOffset, posStride,
					texMatrix, texCoords, coordOffset, coordStride);
			this.glContext.restoreViewport();

			if (this.overlayHandle > -1) {
				this.glContext.bindTargetTexture(this.overlayHandle, (this.rotation == 90) || (this.rotation == 270));
			}

			this.glContext.drawTexture(this.textureHandle, this.program.vertexBuffer,
					this.program.textureCoordBuffer, posStride, coordStride);
			this.applyUniforms();
			this.glContext.drawTextureIndexed(this.textureHandle, this.program.indexBuffer, this.program.indexCount);
			if (this.overlayHandle > -1) {
				this.glContext.unbindFramebufferTarget();
			}
		} else {
			// Second-pass matrices. The effect draws into the target first, then the pass draws
			// into the overlay framebuffer.
			this.chooseRotatedOverlayMatrices();
			this.glContext.beginOffscreen(true);
			this.glContext.drawTexture(this.textureHandle, this.program.vertexBuffer,
					this.program.textureCoordBuffer, posStride, coordStride);
			this.applyUniforms();
			this.glContext.drawTextureIndexed(this.textureHandle, this.program.indexBuffer, this.program.indexCount);
			this.glContext.restoreViewport();

			if (this.overlayHandle > -1) {
				this.glContext.bindTargetTexture(this.overlayHandle, (this.rotation == 90) || (this.rotation == 270));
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
		// Textures and uniform locations load only if the program compiled. Any failure returns
		// false.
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

		super.release();

		GlUtils.deleteTexture(this.snowfall1Texture);
		GlUtils.deleteTexture(this.snowfall2Texture);
		GlUtils.deleteTexture(this.snowfall3Texture);
		GlUtils.deleteTexture(this.christmasTexture);
	}
}
