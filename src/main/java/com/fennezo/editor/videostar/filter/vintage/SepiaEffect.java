/*
 * Sets up a multi-texture vintage effect with id 515 using sepia_overlay, passing -1 in place of a
 * second drawable.
 */
package com.fennezo.editor.videostar.filter.vintage;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;

class SepiaEffect extends MultiTextureFilter {

	SepiaEffect(FrameBufferRenderer glContext) {
		super(515, glContext, R.drawable.sepia_overlay, -1);
	}
}
