/*
 * Configures OverlayEffect with id 503 and both resources: MediaResource.NOSTALGIA_OVERLAY and
 * MediaResource.NOSTALGIA_TMAP. It adds no behaviour of its own.
 */
package com.fennezo.editor.videostar_framework.effects2;

import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;

/**
 * Nostalgia filter
 *
 */
class NostalgiaFilter extends OverlayEffect {

	NostalgiaFilter(FrameBufferRenderer renderer){
		super(503, renderer, MediaResource.NOSTALGIA_OVERLAY, MediaResource.NOSTALGIA_TMAP);
	}


}
