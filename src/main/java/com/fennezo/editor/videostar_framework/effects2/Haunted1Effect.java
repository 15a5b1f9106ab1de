/*
 * Builds an OverlayEffect from HAUNTED1_OVERLAY and HAUNTED_TMAP, then adds HAUNTED2_OVERLAY as a
 * second overlay.
 */
package com.fennezo.editor.videostar_framework.effects2;

import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;

class Haunted1Effect extends OverlayEffect {

    Haunted1Effect(FrameBufferRenderer context) {
        super(502, context,
                MediaResource.HAUNTED1_OVERLAY,
                MediaResource.HAUNTED_TMAP);
        // The inherited overlay2Texture field is set only after the super constructor has
        // returned.
        overlay2Texture = MediaResource.HAUNTED2_OVERLAY;
    }
}
