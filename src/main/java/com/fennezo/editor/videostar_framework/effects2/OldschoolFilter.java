/*
 * Configures OverlayEffect with id 512, null for the first resource and
 * MediaResource.OLDSCHOOL_TMAP as the second; it adds no behaviour of its own.
 */
package com.fennezo.editor.videostar_framework.effects2;

import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;

/**
 * Oldschool filter
 *
 */
class OldschoolFilter extends OverlayEffect {

	OldschoolFilter(FrameBufferRenderer renderer){
		super(512, renderer, null, MediaResource.OLDSCHOOL_TMAP);
	}

}
