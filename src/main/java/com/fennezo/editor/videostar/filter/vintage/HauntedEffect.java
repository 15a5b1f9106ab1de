/*
 * Sets up the multi-texture filter as effect 502 with haunted1_overlay and haunted_tmap, then sets
 * texture00Resource to haunted2_overlay.
 */
package com.fennezo.editor.videostar.filter.vintage;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;

class HauntedEffect extends MultiTextureFilter {

	HauntedEffect(final FrameBufferRenderer glContext) {
		super(502, glContext,  R.drawable.haunted1_overlay, R.drawable.haunted_tmap);
		this.texture00Resource = R.drawable.haunted2_overlay;
	}
}
