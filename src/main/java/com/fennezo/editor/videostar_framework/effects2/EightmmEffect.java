/*
 * Builds an OverlayEffect on the given renderer from the code 516, a null third argument and the
 * EIGHTMM_TMAP resource.
 */
package com.fennezo.editor.videostar_framework.effects2;

import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;

class EightmmEffect extends OverlayEffect {

    EightmmEffect(FrameBufferRenderer context) {
        super(516,
                context,
                null,
                MediaResource.EIGHTMM_TMAP);
    }
}
