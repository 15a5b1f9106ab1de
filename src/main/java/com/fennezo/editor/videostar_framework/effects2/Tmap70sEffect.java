/*
 * Builds an OverlayEffect on the given renderer from the code 513, a null third argument and the
 * TMAP_70S resource.
 */
package com.fennezo.editor.videostar_framework.effects2;

import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;

class Tmap70sEffect extends OverlayEffect {

    Tmap70sEffect(FrameBufferRenderer context) {
        super(513, context,
                null,
                MediaResource.TMAP_70S);
    }
}
