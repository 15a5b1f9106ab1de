/*
 * Overlay effect with type 511 that gives OverlayEffect the EPIC_OVERLAY image and the EPIC_TMAP
 * lookup, and no second overlay.
 */
package com.fennezo.editor.videostar_framework.effects2;

import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;

class EpicEffect extends OverlayEffect {
    EpicEffect(FrameBufferRenderer context) {
        super(511, context, MediaResource.EPIC_OVERLAY, MediaResource.EPIC_TMAP);
    }
}
