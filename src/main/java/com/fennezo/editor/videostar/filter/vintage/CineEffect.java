/*
 * Sets up a multi-texture vintage effect with id 514. After the base textures load, it also looks
 * up a "rotation" int uniform. Each bind sets that uniform to 1 or 0 from the pass's draw stage
 * and the current orientation.
 */
package com.fennezo.editor.videostar.filter.vintage;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar.effect.DrawPhase;

class CineEffect extends MultiTextureFilter {
	private int rotationLocation;

	CineEffect(FrameBufferRenderer glContext) {
		super(514, glContext, R.drawable.cine_overlay, R.drawable.cine_tmap);
	}

	@Override protected void loadTextures() {

		super.loadTextures();
		rotationLocation = GlUtils.getUniformLocation(textureHandle.program, "rotation");
	}

	@Override protected void bindTextures() {

		super.bindTextures();

		// In the pre-draw stage the flag is 1 only for a non-inverted landscape angle. In any
		// other stage both inner branches give 1 for any landscape angle. For example, an inverted
		// landscape angle gives 0 before drawing and 1 otherwise.
		int val = 0;
		if (this.pass.getDrawStage() == DrawPhase.PRE_DRAW) {
			if (!this.angle.isInverted()) {
				val = this.angle.isLandscape() ? 1 : 0;
			}
		} else {
			if (this.angle.isInverted()) {
				val = this.angle.isLandscape() ? 1 : 0;
			} else {
				val = angle.isLandscape() ? 1 : 0;
			}
		}
		GlUtils.setUniform1i(this.rotationLocation, val);
	}
}
