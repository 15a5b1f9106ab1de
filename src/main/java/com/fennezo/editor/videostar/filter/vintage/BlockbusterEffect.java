/*
 * Sets up a multi-texture vintage effect with id 510, backed by the blockbuster_overlay and
 * blockbuster_tmap drawables.
 */
package com.fennezo.editor.videostar.filter.vintage;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;

class BlockbusterEffect extends MultiTextureFilter {

	BlockbusterEffect(FrameBufferRenderer glContext) {

		super(510, glContext, R.drawable.blockbuster_overlay, R.drawable.blockbuster_tmap);
	}
}
