/*
 * Configures OverlayEffect with id 506, passing MediaResource.SEPIA_OVERLAY and
 * MediaResource.SEPIA_TMAP; it adds no behaviour of its own.
 */
package com.fennezo.editor.videostar_framework.effects2;

import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;

/**
 * Sepia filter
 *
 */
class SepiaFilter extends OverlayEffect {

	SepiaFilter(FrameBufferRenderer renderer){
		super(506, renderer, MediaResource.SEPIA_OVERLAY, MediaResource.SEPIA_TMAP);
	}

}
