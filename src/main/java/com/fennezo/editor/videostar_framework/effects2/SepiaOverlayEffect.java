/*
 * Configures an OverlayEffect with effect id 515 and the SEPIA_OVERLAY resource, passing null for
 * the second map resource.
 */
package com.fennezo.editor.videostar_framework.effects2;

import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;

class SepiaOverlayEffect extends OverlayEffect {

    SepiaOverlayEffect(FrameBufferRenderer context) {
        super(515, context, MediaResource.SEPIA_OVERLAY, null);
    }
}
