/*
 * Draws a sci-fi overlay effect in OpenGL on top of the image that the base class's pass renders.
 * Each draw advances a time-based angle. It then builds a texture matrix for the overlay3 layer
 * with one of four routines, chosen by flipVertical and by whether glContext has a transform. It
 * binds the overlay, wheel or hexagon, and scifi_tmap textures and both overlay matrices before
 * the indexed draw. prepare must succeed before drawing, and release frees the four textures.
 */
package com.fennezo.editor.videostar.filter.vintage;

import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import android.graphics.Rect;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.render.FrameRateLimiter;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlException;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar_framework.gl.MatrixUtils;
import com.fennezo.editor.videostar_framework.gl.TextureWrapMode;

import java.nio.FloatBuffer;

class ScifiOverlayEffect extends BaseEffect {
	
	/**
	 * Angle used for the overlay3 matrix; advanceAngle grows it with elapsed time, and the flipped
	 * toggle shifts it by a half turn.
	 */
	private float angle2 = 0;
	private int overlayTexture, wheelTexture, hexagonTexture, tmapTexture;
	private int texture0Handle, texture3Handle, textureTmHandle;
	private int overlay1MatrixHandle;
	private int overlay3MatrixHandle;

	private final float[] resultMatrix = new float[16];
	private final float[] modelMatrix = new float[16];
	private final float[] viewMatrix  = new float[16];
	
	private long lastTime = -1;
	/**
	 * Set when computeReverseMatrix has shifted angle2 back by a half turn; computeFrameMatrix
	 * shifts it forward again and clears the flag.
	 */
	private boolean flipped = false;

	/**
	 * advanceAngle steps only on calls where this limiter's tryTick returns true.
	 */
	private final FrameRateLimiter frameTimer =  FrameRateLimiter.ofRate(30);// used to avoid to run too fast
	private final float[] projectionMatrix = new float[16];

	ScifiOverlayEffect(final FrameBufferRenderer glContext) {
		super(406, glContext);
		MatrixUtils.setIdentity(projectionMatrix);
	}

	/**
	 * Resets its second argument to identity, then combines the first argument with a new Z
	 * rotation by angle through MatrixUtils.multiply; each call allocates a 16-float array.
	 */
	public static void rotateMatrix(float[] resultMatrix, float[] modelMatrix, float angle) {
		MatrixUtils.setIdentity(modelMatrix);
		float[] rotation = new float[16];
		MatrixUtils.setRotationZ(angle, rotation);
		MatrixUtils.multiply(resultMatrix, rotation, modelMatrix);  
	}

	/**
	 * Translates by the negated offsets, so (.7, -.5) moves by (-.7, .5, 0); each call allocates a
	 * new matrix.
	 */
	public static void translateMatrix(float[] resultMatrix, float[] matrix, float dx, float dy) {
		float[] m = new float[16];
		MatrixUtils.setIdentity(m);
		MatrixUtils.setTranslation(new float[] {-1.0f * dx, -1.0f * dy, 0}, m);
		MatrixUtils.multiply(resultMatrix, m, matrix);
	}

	
	/**
	 * Reads uniforms from textureHandle.program, so it is called only after super.prepare() has
	 * succeeded.
	 */
	private void loadTextures() throws GlException {
		overlayTexture = GlUtils.loadTexture(R.drawable.scifi_overlay, DZDazzleApplication.getAppContext());
		wheelTexture = GlUtils.loadFlippedTexture(R.drawable.scifi_wheel, DZDazzleApplication.getAppContext());
		hexagonTexture = GlUtils.loadFlippedTexture(R.drawable.scifi_hexagon, DZDazzleApplication.getAppContext());
		tmapTexture = GlUtils.loadTexture(R.drawable.scifi_tmap, DZDazzleApplication.getAppContext());

		textureTmHandle = GlUtils.getUniformLocation(textureHandle.program, "sTextureTM");
		texture0Handle = GlUtils.getUniformLocation(textureHandle.program, "sTexture0");
		texture3Handle = GlUtils.getUniformLocation(textureHandle.program, "sTexture3");
		overlay3MatrixHandle = GlUtils.getUniformLocation(textureHandle.program, "uOverlay3TextureMatrix");
		overlay1MatrixHandle = GlUtils.getUniformLocation(textureHandle.program, "uOverlay1TextureMatrix");
	}

	/**
	 * Uploads resultMatrix as the overlay3 matrix, so the draw's matrix routine must run first.
	 * The samplers use texture units 2, 5 and 6, and unit 5 holds the wheel in landscape and the
	 * hexagon in portrait.
	 */
	private void setupShaderUniforms() {
		GlUtils.bindTexture(2, texture0Handle, overlayTexture, TextureWrapMode.LINEAR);

		if(angle.isLandscape()) {
			GlUtils.bindTexture(5, texture3Handle, wheelTexture, TextureWrapMode.CLAMP_TO_EDGE);
		} else {
			GlUtils.bindTexture(5, texture3Handle, hexagonTexture, TextureWrapMode.CLAMP_TO_EDGE);
		}

		GlUtils.bindTexture(6, textureTmHandle, tmapTexture, TextureWrapMode.CLAMP_TO_EDGE);

		GlUtils.setUniformMatrix4(overlay3MatrixHandle, 1, false, resultMatrix, 0);

		// modelMatrix and viewMatrix can be reused as scratch once resultMatrix is uploaded. The
		// overlay1 matrix is a y scale of .5 in landscape or .7 in portrait, combined with the
		// view-angle rotation.
		MatrixUtils.setIdentity(modelMatrix);
		MatrixUtils.setIdentity(viewMatrix);

		MatrixUtils.setScale(angle.isLandscape() ? new float[]{1f, .5f, 1f} : new float[]{1f, .7f, 1f}, modelMatrix);
		rotateMatrix(modelMatrix, viewMatrix, angle.getAngleRadians());
		GlUtils.setUniformMatrix4(overlay1MatrixHandle, 1, false, viewMatrix, 0);
	}

	private void tick() {
		advanceAngle();
	}


	private void advanceAngle() {
		//if enough time has passed, increment the rotation counter
		if (frameTimer.tryTick()) {
			if (lastTime == -1) {
				lastTime = System.currentTimeMillis();
			}

			// Adds 0.1 for every 33 ms since the last step, so 66 ms adds 0.2. The first step adds
			// nothing because lastTime was just set.
			angle2 += .1f*(System.currentTimeMillis() - lastTime)/33f;
			lastTime = System.currentTimeMillis();
		}
	}

	private float[] computeFrameMatrix(){
		MatrixUtils.setIdentity(viewMatrix);
		MatrixUtils.setIdentity(modelMatrix);

		// Undoes the half-turn shift from computeReverseMatrix. Both shifts add .1, so a round
		// trip gains 0.2: 1.0 becomes -2.04159 and then 1.2.
		if(flipped) {
			flipped = false;
			angle2 = angle2 + 3.14159f + .1f;
		}


		if(glContext.hasTransform())  computeRotatedTransform();
		else    computeTransform();

		return resultMatrix;
	}

	/**
	 * Combines a rotation by angle2 (landscape only), a 3.7 scale with the aspect ratio on x in
	 * landscape or on y in portrait, a translation by (-.7, .5) or (-.5, .7), and a final rotation
	 * by the view angle.
	 */
	private void computeTransform() {
		if(angle.isLandscape()) {
			rotateMatrix(modelMatrix, viewMatrix, angle2);
			MatrixUtils.setScale(new float[] {3.7f * glContext.getAspectRatio(), 3.7f, 1}, modelMatrix);
			MatrixUtils.multiply(viewMatrix, modelMatrix, resultMatrix);
			translateMatrix(resultMatrix, modelMatrix, .7f, -.5f);
		} else {
			MatrixUtils.setScale(new float[] {3.7f, 3.7f * glContext.getAspectRatio(), 1}, modelMatrix);
			MatrixUtils.multiply(viewMatrix, modelMatrix, resultMatrix);
			translateMatrix(resultMatrix, modelMatrix, .5f, -.7f);
		}
		rotateMatrix(modelMatrix, resultMatrix, angle.getAngleRadians());
	}

	/**
	 * Transform case: the view rect's shape picks the orientation, neither angle2 nor the view
	 * angle is applied, and it ends with a MatrixUtils.copy between modelMatrix and resultMatrix.
	 */
	private void computeRotatedTransform() {
		MatrixUtils.setIdentity(viewMatrix);
		MatrixUtils.setIdentity(modelMatrix);

		Rect r = glContext.getViewRect();
		if(r.width() > r.height()){
			MatrixUtils.setScale(new float[]{3.7f * glContext.getAspectRatio(), 3.7f, 1}, modelMatrix);
			MatrixUtils.multiply(viewMatrix, modelMatrix, resultMatrix);
			translateMatrix(resultMatrix, modelMatrix, 0.7f, -.5f);
		} else {
			MatrixUtils.setScale(new float[] {3.7f, 3.7f * glContext.getAspectRatio(), 1}, modelMatrix);
			MatrixUtils.multiply(viewMatrix, modelMatrix, resultMatrix);
			translateMatrix(resultMatrix, modelMatrix, .5f, -.7f);
		}
		MatrixUtils.copy(modelMatrix, resultMatrix);
	}

	private float[] computeMatrix() {
		if(glContext.hasTransform())  return computeReverseRotatedMatrix();
		else    return computeReverseMatrix();
	}

	/**
	 * Negates the x scale and multiplies the scales and offsets by glContext's scale factors. In
	 * portrait the factors swap axes and the rotation is a fixed -π instead of angle2. For
	 * example, landscape with scale factors 1 and 2 gives scale (-3.7 × aspect, 7.4) and
	 * translation (-.7, -1.0).
	 */
	private float[] computeReverseMatrix() {
		MatrixUtils.setIdentity(viewMatrix);
		MatrixUtils.setIdentity(modelMatrix);

		if(!flipped){
			angle2 = angle2 - 3.14159f + .1f;
			flipped = true;
		}

		float dx, dy;
		if(angle.isLandscape()) {
			rotateMatrix(modelMatrix, viewMatrix, angle2);

			float m[] = new float[] {-3.7f * glContext.getAspectRatio(), 3.7f, 1};
			m[0] *= glContext.getScaleX();
			m[1] *= glContext.getScaleY();

			MatrixUtils.setScale(m, modelMatrix);
			dx = .7f * glContext.getScaleX();
			dy = .5f * glContext.getScaleY();
		} else {
			rotateMatrix(modelMatrix, viewMatrix, -3.14159f);
			float m[] = new float[] {-3.7f, 3.7f * glContext.getAspectRatio(), 1};
			m[0] *= glContext.getScaleY();
			m[1] *= glContext.getScaleX();

			MatrixUtils.setScale(m, modelMatrix);
			dx = .5f * glContext.getScaleY();
			dy = .7f * glContext.getScaleX();
		}
		
		MatrixUtils.multiply(viewMatrix, modelMatrix, resultMatrix);
		translateMatrix(resultMatrix, modelMatrix, dx, dy);
		rotateMatrix(modelMatrix, resultMatrix, angle.getAngleRadians());
		return resultMatrix;
	}

	/**
	 * Transform counterpart of computeReverseMatrix: a fixed -π rotation, a negated x scale, and a
	 * translation by (-.7, -.5) or (-.5, -.7). It applies no scale factors and does not change
	 * angle2 or flipped.
	 */
	private float[] computeReverseRotatedMatrix(){
		MatrixUtils.setIdentity(viewMatrix);
		MatrixUtils.setIdentity(modelMatrix);
		rotateMatrix(modelMatrix, viewMatrix, -3.14159f);

		Rect r = glContext.getViewRect();
		if(r.width() > r.height()){
			MatrixUtils.setScale(new float[]{-3.7f * glContext.getAspectRatio(), 3.7f, 1}, modelMatrix);
			MatrixUtils.multiply(viewMatrix, modelMatrix, resultMatrix);
			translateMatrix(resultMatrix, modelMatrix, 0.7f, .5f);
		} else {
			MatrixUtils.setScale(new float[]{-3.7f, 3.7f * glContext.getAspectRatio(), 1}, modelMatrix);
			MatrixUtils.multiply(viewMatrix, modelMatrix, resultMatrix);
			translateMatrix(resultMatrix, modelMatrix, .5f, .7f);
		}
		MatrixUtils.copy(modelMatrix, resultMatrix);
		return resultMatrix;
	}

	/**
	 * While preDraw is unset, the call sets it, renders the pass offscreen and returns unless
	 * glContext has a transform. The flipVertical path renders the pass offscreen first and then
	 * draws the effect to the target. The other path draws the effect offscreen first and then
	 * redraws the image to the target.
	 */
	@Override
	public void draw( final float[] mvp, final FloatBuffer vertices, final int coordOffset,
					  final int elementsPerVertex, final float[] tex, final FloatBuffer texVertices,
					  final int texOffset, final int texCoordsPerVertex, boolean flipVertical) {
		advanceAngle();
		if(!preDraw){
			preDraw = true;
			glContext.beginOffscreen(true);
			pass.draw(mvp, vertices, coordOffset, elementsPerVertex, tex, texVertices, texOffset, texCoordsPerVertex);
			glContext.restoreViewport();
			if(!glContext.hasTransform()) return;
		}


		if (flipVertical) {
			computeFrameMatrix();
			glContext.beginOffscreen(true);

			pass.draw(mvp, vertices, coordOffset, elementsPerVertex, tex, texVertices, texOffset, texCoordsPerVertex);

			glContext.restoreViewport();

			// When overlayHandle is -1 or below, no target is bound or unbound; the flag passed is
			// true for 90 and 270 degree rotation.
			if(overlayHandle > -1)  glContext.bindTargetTexture(overlayHandle, rotation == 90 || rotation == 270);
			glContext.drawTexture(textureHandle, program.vertexBuffer, program.textureCoordBuffer, elementsPerVertex, texCoordsPerVertex);//render effect
			// Set after the plain draw and before the indexed draw, so the indexed draw uses this
			// frame's matrices.
			setupShaderUniforms();

			glContext.drawTextureIndexed(textureHandle, program.indexBuffer, program.indexCount);
			if(overlayHandle > -1) glContext.unbindFramebufferTarget();
		} else {
			computeMatrix();
			glContext.beginOffscreen(true);//draw to back buffer
			glContext.drawTexture(textureHandle, program.vertexBuffer, program.textureCoordBuffer, elementsPerVertex, texCoordsPerVertex);//render effect
			setupShaderUniforms();
			glContext.drawTextureIndexed(textureHandle, program.indexBuffer, program.indexCount);
			glContext.restoreViewport();

			if(overlayHandle > -1)  glContext.bindTargetTexture(overlayHandle, rotation == 90 || rotation == 270);
			pass.draw(mvp, vertices, coordOffset, elementsPerVertex, tex, texVertices, texOffset, texCoordsPerVertex);//redraw image
			if(overlayHandle > -1) glContext.unbindFramebufferTarget();
		}
	}

	/**
	 * super.prepare must succeed first because loadTextures reads textureHandle.program; a
	 * GlException is printed and prepare returns false. tick takes one angle step so lastTime can
	 * be set before the first draw.
	 */
	@Override
	public boolean prepare() {
		if (super.prepare()) {
			try {
				loadTextures();
				tick();
				return true;
			} catch (GlException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public void release () {
		super.release();
		GlUtils.deleteTexture(overlayTexture);
		GlUtils.deleteTexture(wheelTexture);
		GlUtils.deleteTexture(hexagonTexture);
		GlUtils.deleteTexture(tmapTexture);
	}
}
