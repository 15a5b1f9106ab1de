/*
 * Sepia filter built on MultiTextureFilter with the sepia_overlay and sepia_tmap drawables passed
 * to the base.
 */
package com.fennezo.editor.videostar.filter.vintage;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;

class SepiaEffect2 extends MultiTextureFilter {

    SepiaEffect2(FrameBufferRenderer glContext) {
        super(506, glContext, R.drawable.sepia_overlay, R.drawable.sepia_tmap);
    }
}
