/*
 * Configures OverlayEffect with id 509, null for the first resource and MediaResource.NOIR_TMAP as
 * the second; it adds no behaviour of its own.
 */
package com.fennezo.editor.videostar_framework.effects2;

import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;

/**
 * Noir filter
 */
class NoirFilter extends OverlayEffect {

	NoirFilter(FrameBufferRenderer renderer){
		super(509, renderer, null, MediaResource.NOIR_TMAP);
	}

}
