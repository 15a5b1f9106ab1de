package com.fennezo.editor.videostar.filter.vintage;

import android.graphics.Rect;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.render.FrameRateLimiter;
import com.fennezo.editor.videostar.opengl.GlContext;
import com.fennezo.editor.videostar.opengl.GlException;
import com.fennezo.editor.videostar.opengl.GlUtil;
import com.fennezo.editor.videostar.opengl.MatrixUtil;
import com.fennezo.editor.videostar.opengl.TextureWrap;

import java.nio.FloatBuffer;

/**
 * Full-screen overlay that spins a wheel or hexagon texture by an angle that grows with elapsed
 * time.
 */
class ScifiOverlayEffect extends BaseEffect {
	
	/**
	 * Spin angle in radians; advanced by advanceAngle and shifted by about pi when draw switches
	 * between the normal and reverse matrix paths.
	 */
	private float angle2 = 0;
	private int overlayTexture, wheelTexture, hexagonTexture, tmapTexture;
	private int texture0Handle, texture3Handle, textureTmHandle;
	private int overlay1MatrixHandle;
	private int overlay3MatrixHandle;

	private final float[] resultMatrix = new float[16];
	private final float[] modelMatrix = new float[16];
	private final float[] viewMatrix  = new float[16];
	
	/**
	 * -1 means no tick has been timed yet, so the first tick adds nothing.
	 */
	private long lastTime = -1;
	/**
	 * Records which path last shifted angle2, so each pi shift is applied once per switch rather
	 * than every frame.
	 */
	private boolean flipped = false;

	private final FrameRateLimiter frameTimer =  FrameRateLimiter.ofRate(30);// used to avoid to run too fast
	private final float[] projectionMatrix = new float[16];

	ScifiOverlayEffect(final GlContext glContext) {
		super(406, glContext);
		MatrixUtil.setIdentity(projectionMatrix);
	}

	/**
	 * Resets modelMatrix to identity before combining it with a freshly allocated rotation, so its
	 * earlier contents never take part.
	 */
	public static void rotateMatrix(float[] resultMatrix, float[] modelMatrix, float angle) {
		MatrixUtil.setIdentity(modelMatrix);
		float[] rotation = new float[16];
		MatrixUtil.setRotation(angle, rotation);
		MatrixUtil.multiply(resultMatrix, rotation, modelMatrix);  
	}

	/**
	 * Builds a translation by the negated offsets and combines it with matrix; dx .7, dy -.5 gives
	 * a translation of (-.7, .5, 0).
	 */
	public static void translateMatrix(float[] resultMatrix, float[] matrix, float dx, float dy) {
		float[] m = new float[16];
		MatrixUtil.setIdentity(m);
		MatrixUtil.setTranslation(new float[] {-1.0f * dx, -1.0f * dy, 0}, m);
		MatrixUtil.multiply(resultMatrix, m, matrix);
	}

	
	/**
	 * Reads uniforms from textureHandle.id, so it is called only after super.prepare() has
	 * succeeded.
	 */
	private void loadTextures() throws GlException {
		overlayTexture = GlUtil.loadTextureFromResource(R.drawable.scifi_overlay);
		wheelTexture = GlUtil.loadFlippedTexture(R.drawable.scifi_wheel);
		hexagonTexture = GlUtil.loadFlippedTexture(R.drawable.scifi_hexagon);
		tmapTexture = GlUtil.loadTextureFromResource(R.drawable.scifi_tmap);

		textureTmHandle = GlUtil.getUniformLocation(textureHandle.id, "sTextureTM");
		texture0Handle = GlUtil.getUniformLocation(textureHandle.id, "sTexture0");
		texture3Handle = GlUtil.getUniformLocation(textureHandle.id, "sTexture3");
		overlay3MatrixHandle = GlUtil.getUniformLocation(textureHandle.id, "uOverlay3TextureMatrix");
		overlay1MatrixHandle = GlUtil.getUniformLocation(textureHandle.id, "uOverlay1TextureMatrix");
	}

	/**
	 * Binds textures to units 2, 5 and 6 and uploads both overlay matrices; resultMatrix must
	 * already hold this frame's transform.
	 */
	private void setupShaderUniforms() {
		GlUtil.bindTextureUnit(2, texture0Handle, overlayTexture, TextureWrap.LINEAR);

		// Landscape shows the wheel and portrait the hexagon, both on unit 5 through sTexture3.
		if(angle.isLandscape()) {
			GlUtil.bindTextureUnit(5, texture3Handle, wheelTexture, TextureWrap.CLAMP_TO_EDGE);
		} else {
			GlUtil.bindTextureUnit(5, texture3Handle, hexagonTexture, TextureWrap.CLAMP_TO_EDGE);
		}

		GlUtil.bindTextureUnit(6, textureTmHandle, tmapTexture, TextureWrap.CLAMP_TO_EDGE);

		GlUtil.setUniformMatrix4(overlay3MatrixHandle, 1, false, resultMatrix, 0);

		MatrixUtil.setIdentity(modelMatrix);
		MatrixUtil.setIdentity(viewMatrix);

		// Squashes the overlay vertically to 0.5 in landscape and 0.7 in portrait.
		MatrixUtil.setScale(angle.isLandscape() ? new float[]{1f, .5f, 1f} : new float[]{1f, .7f, 1f}, modelMatrix);
		rotateMatrix(modelMatrix, viewMatrix, angle.getRotation());
		GlUtil.setUniformMatrix4(overlay1MatrixHandle, 1, false, viewMatrix, 0);
	}

	private void tick() {
		advanceAngle();
	}


	/**
	 * Adds 0.1 per 33 ms of wall time, so 66 ms elapsed adds 0.2.
	 */
	private void advanceAngle() {
		//if enough time has passed, increment the rotation counter
		if (frameTimer.tryTick()) {
			// Seeds lastTime on the first tick so the elapsed time is zero instead of the whole
			// epoch.
			if (lastTime == -1) {
				lastTime = System.currentTimeMillis();
			}

			angle2 += .1f*(System.currentTimeMillis() - lastTime)/33f;
			lastTime = System.currentTimeMillis();
		}
	}

	/**
	 * Forward path; undoes the reverse shift once by adding pi plus 0.1. A round trip from 1.0
	 * goes to -2.04159 and back to 1.2, a net gain of 0.2.
	 */
	private float[] computeFrameMatrix(){
		MatrixUtil.setIdentity(viewMatrix);
		MatrixUtil.setIdentity(modelMatrix);

		if(flipped) {
			flipped = false;
			angle2 = angle2 + 3.14159f + .1f;
		}


		if(glContext.isRotated())  computeRotatedTransform();
		else    computeTransform();

		return resultMatrix;
	}

	/**
	 * Scales by 3.7, stretched by the aspect ratio on the long axis. It then offsets by (.7, -.5)
	 * in landscape or (.5, -.7) in portrait and applies the display rotation. Only landscape spins
	 * by angle2.
	 */
	private void computeTransform() {
		if(angle.isLandscape()) {
			rotateMatrix(modelMatrix, viewMatrix, angle2);
			MatrixUtil.setScale(new float[] {3.7f * glContext.getAspectRatio(), 3.7f, 1}, modelMatrix);
			MatrixUtil.multiply(viewMatrix, modelMatrix, resultMatrix);
			translateMatrix(resultMatrix, modelMatrix, .7f, -.5f);
		} else {
			MatrixUtil.setScale(new float[] {3.7f, 3.7f * glContext.getAspectRatio(), 1}, modelMatrix);
			MatrixUtil.multiply(viewMatrix, modelMatrix, resultMatrix);
			translateMatrix(resultMatrix, modelMatrix, .5f, -.7f);
		}
		rotateMatrix(modelMatrix, resultMatrix, angle.getRotation());
	}

	/**
	 * Picks orientation from the frame rect shape instead of angle, and applies neither the spin
	 * nor the display rotation.
	 */
	private void computeRotatedTransform() {
		MatrixUtil.setIdentity(viewMatrix);
		MatrixUtil.setIdentity(modelMatrix);

		Rect r = glContext.getFrameRect();
		if(r.width() > r.height()){
			MatrixUtil.setScale(new float[]{3.7f * glContext.getAspectRatio(), 3.7f, 1}, modelMatrix);
			MatrixUtil.multiply(viewMatrix, modelMatrix, resultMatrix);
			translateMatrix(resultMatrix, modelMatrix, 0.7f, -.5f);
		} else {
			MatrixUtil.setScale(new float[] {3.7f, 3.7f * glContext.getAspectRatio(), 1}, modelMatrix);
			MatrixUtil.multiply(viewMatrix, modelMatrix, resultMatrix);
			translateMatrix(resultMatrix, modelMatrix, .5f, -.7f);
		}
		MatrixUtil.copyMatrix(modelMatrix, resultMatrix);
	}

	private float[] computeMatrix() {
		if(glContext.isRotated())  return computeReverseRotatedMatrix();
		else    return computeReverseMatrix();
	}

	/**
	 * Mirror of computeTransform with a negative x scale and the context scale applied, swapped in
	 * portrait. Portrait uses a fixed -pi rotation instead of the spin.
	 */
	private float[] computeReverseMatrix() {
		MatrixUtil.setIdentity(viewMatrix);
		MatrixUtil.setIdentity(modelMatrix);

		// Shifts angle2 by -pi plus 0.1 once on entering this path; computeFrameMatrix applies the
		// inverse shift.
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

			MatrixUtil.setScale(m, modelMatrix);
			dx = .7f * glContext.getScaleX();
			dy = .5f * glContext.getScaleY();
		} else {
			rotateMatrix(modelMatrix, viewMatrix, -3.14159f);
			float m[] = new float[] {-3.7f, 3.7f * glContext.getAspectRatio(), 1};
			m[0] *= glContext.getScaleY();
			m[1] *= glContext.getScaleX();

			MatrixUtil.setScale(m, modelMatrix);
			dx = .5f * glContext.getScaleY();
			dy = .7f * glContext.getScaleX();
		}
		
		MatrixUtil.multiply(viewMatrix, modelMatrix, resultMatrix);
		translateMatrix(resultMatrix, modelMatrix, dx, dy);
		rotateMatrix(modelMatrix, resultMatrix, angle.getRotation());
		return resultMatrix;
	}

	/**
	 * Rotated reverse path: fixed -pi rotation, mirrored x and positive y offsets, compared with
	 * computeRotatedTransform.
	 */
	private float[] computeReverseRotatedMatrix(){
		MatrixUtil.setIdentity(viewMatrix);
		MatrixUtil.setIdentity(modelMatrix);
		rotateMatrix(modelMatrix, viewMatrix, -3.14159f);

		Rect r = glContext.getFrameRect();
		if(r.width() > r.height()){
			MatrixUtil.setScale(new float[]{-3.7f * glContext.getAspectRatio(), 3.7f, 1}, modelMatrix);
			MatrixUtil.multiply(viewMatrix, modelMatrix, resultMatrix);
			translateMatrix(resultMatrix, modelMatrix, 0.7f, .5f);
		} else {
			MatrixUtil.setScale(new float[]{-3.7f, 3.7f * glContext.getAspectRatio(), 1}, modelMatrix);
			MatrixUtil.multiply(viewMatrix, modelMatrix, resultMatrix);
			translateMatrix(resultMatrix, modelMatrix, .5f, .7f);
		}
		MatrixUtil.copyMatrix(modelMatrix, resultMatrix);
		return resultMatrix;
	}

	/**
	 * The first call only renders the source into the framebuffer, and returns unless the context
	 * is rotated. With flipVertical, the source goes to the framebuffer and the effect is drawn
	 * over it. Otherwise the effect goes to the framebuffer and the source is redrawn on top.
	 */
	@Override
	public void draw( final float[] mvp, final FloatBuffer vertices, final int coordOffset,
					  final int elementsPerVertex, final float[] tex, final FloatBuffer texVertices,
					  final int texOffset, final int texCoordsPerVertex, boolean flipVertical) {
		advanceAngle();
		if(!preDraw){
			preDraw = true;
			// The second flag is true only for quarter-turn rotations.
			glContext.bindFramebuffer(true, rotation == 90 || rotation == 270);
			pass.draw(mvp, vertices, coordOffset, elementsPerVertex, tex, texVertices, texOffset, texCoordsPerVertex);
			glContext.unbindFramebuffer();
			if(!glContext.isRotated()) return;
		}


		if (flipVertical) {
			computeFrameMatrix();
			glContext.bindFramebuffer(true, rotation == 90 || rotation == 270);

			pass.draw(mvp, vertices, coordOffset, elementsPerVertex, tex, texVertices, texOffset, texCoordsPerVertex);

			glContext.unbindFramebuffer();

			// A negative overlayHandle means no overlay target is bound.
			if(overlayHandle > -1)  glContext.bindOverlay(overlayHandle, rotation == 90 || rotation == 270);
			glContext.beginDraw(textureHandle, program.vertexBuffer, program.texCoordBuffer, elementsPerVertex, texCoordsPerVertex);//render effect
			setupShaderUniforms();

			glContext.drawElements(textureHandle, program.indexBuffer, program.indexCount);
			if(overlayHandle > -1) glContext.unbindOverlay();
		} else {
			computeMatrix();
			glContext.bindFramebuffer(true, rotation == 90 || rotation == 270);//draw to back buffer
			glContext.beginDraw(textureHandle, program.vertexBuffer, program.texCoordBuffer, elementsPerVertex, texCoordsPerVertex);//render effect
			setupShaderUniforms();
			glContext.drawElements(textureHandle, program.indexBuffer, program.indexCount);
			glContext.unbindFramebuffer();

			if(overlayHandle > -1)  glContext.bindOverlay(overlayHandle, rotation == 90 || rotation == 270);
			pass.draw(mvp, vertices, coordOffset, elementsPerVertex, tex, texVertices, texOffset, texCoordsPerVertex);//redraw image
			if(overlayHandle > -1) glContext.unbindOverlay();
		}
	}

	/**
	 * Returns false if base preparation or any texture load fails; the GlException is printed, not
	 * rethrown.
	 */
	@Override
	public boolean prepare() {
		if (super.prepare()) {
			try {
				loadTextures();
				// Seeds lastTime when the frame timer allows a tick.
				tick();
				return true;
			} catch (GlException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Deletes the four textures after the base release; the fields keep the old ids.
	 */
	@Override
	public void release () {
		super.release();
		GlUtil.deleteTexture(overlayTexture);
		GlUtil.deleteTexture(wheelTexture);
		GlUtil.deleteTexture(hexagonTexture);
		GlUtil.deleteTexture(tmapTexture);
	}
}
