/*
 * Sets up the multi-texture filter as effect 516, with -1 and the eightmm_tmap drawable as its
 * resources.
 */
package com.fennezo.editor.videostar.filter.vintage;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;

class EightmmEffect extends MultiTextureFilter {
	EightmmEffect(final FrameBufferRenderer glContext) {
		super(516, glContext, -1, R.drawable.eightmm_tmap);
	}
}
