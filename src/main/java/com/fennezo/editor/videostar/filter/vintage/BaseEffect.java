/*
 * Forms the base for vintage effects. It holds an effect id, the GL context, a quad, the
 * EffectPass it wraps, an orientation, a rotation and an optional overlay target. setPass has to
 * be called before prepare, because prepare reads the pass's draw stage. prepare releases any
 * earlier program, records whether the pass is pre-draw, gets a legacy program for the effect id,
 * loads the pass program and applies blend attributes, and returns false on GlException. release
 * deletes the program and its shaders, then clears the handle so a second call does nothing.
 * Subclasses supply draw.
 */
package com.fennezo.editor.videostar.filter.vintage;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlException;
import com.fennezo.editor.videostar_framework.gl.Texture;
import com.fennezo.editor.videostar.opengl.QuadGeometry;
import com.fennezo.editor.videostar.render.Orientation;
import com.fennezo.editor.videostar.render.ShaderManager;
import com.fennezo.editor.videostar.effect.DrawPhase;
import com.fennezo.editor.videostar.effect.EffectPass;

import java.nio.FloatBuffer;

public abstract class BaseEffect {

	private static final String TAG = BaseEffect.class.getSimpleName();

	protected final int effectId;
	protected final FrameBufferRenderer glContext;
	protected Texture textureHandle;
	protected QuadGeometry program;
	protected EffectPass pass;
	protected Orientation angle;
	/**
	 * Set by prepare from the pass stage; subclasses read and set it to decide whether an extra
	 * first pass draw is needed.
	 */
	protected boolean preDraw;
	int rotation;
	/**
	 * -1 means no overlay target; subclasses bind one only when the value is above -1.
	 */
	int overlayHandle = -1;

	public BaseEffect(int i, FrameBufferRenderer glContext) {
        this.effectId = i;
        this.glContext = glContext;
        this.program = QuadGeometry.create();
        // Orientation defaults to ANGLE_0 until setAngle is called.
        this.angle = Orientation.ANGLE_0;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public void setOverlay(int handle, int slot, int align) {
		this.overlayHandle = handle;
	}

	public void setPass(EffectPass pass) {
        this.pass = pass;
	}

	public void setAngle(Orientation angle) {
		this.angle = angle;
	}

	public abstract void draw(float[] mvpMatrix, FloatBuffer vertices, int vertOffset, int vertStride,
								  float[] texMatrix, FloatBuffer texCoords, int coordOffset, int coordStride,
								  boolean isPreDraw);

	public boolean prepare() {
		boolean success = true;
		// Runs through the dynamic type, so a subclass's release override also runs here on every
		// re-prepare.
		this.release();
        this.preDraw = pass.getDrawStage() == DrawPhase.PRE_DRAW;
        this.textureHandle = ShaderManager.getInstance().createLegacyProgram(this.effectId,
                pass.getDrawStage() == DrawPhase.PRE_DRAW);
		try {
			pass.loadProgram(true);
            // The handle is replaced by what setupBlendAttributes returns, so later uniform
            // lookups use this returned program.
            this.textureHandle = FrameBufferRenderer.setupBlendAttributes(this.textureHandle);

		} catch (GlException exception) {
			// textureHandle was assigned before the try, so after a failure release can still
			// delete that program.
			exception.printStackTrace();
			success = false;
		}
		return success;
	}

	public void release() {
		if (this.textureHandle != null) {
			FrameBufferRenderer.deleteProgramAndShaders(this.textureHandle.program, this.textureHandle.vertexShader,
					this.textureHandle.fragmentShader);

			this.textureHandle = null;
		}
	}
}
