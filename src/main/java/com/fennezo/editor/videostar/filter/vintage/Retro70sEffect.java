/*
 * Sets up the multi-texture filter as effect 513, with -1 and the tmap_70s drawable as its
 * resources.
 */
package com.fennezo.editor.videostar.filter.vintage;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;

class Retro70sEffect extends MultiTextureFilter {
	Retro70sEffect(final FrameBufferRenderer glContext) {
		super(513, glContext,-1, R.drawable.tmap_70s);
	}
}
