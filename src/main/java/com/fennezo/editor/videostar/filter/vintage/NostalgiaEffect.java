/*
 * Nostalgia filter built on MultiTextureFilter with the nostalgia_overlay and nostalgia_tmap
 * drawables passed to the base.
 */
package com.fennezo.editor.videostar.filter.vintage;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;

class NostalgiaEffect extends MultiTextureFilter {

    NostalgiaEffect(FrameBufferRenderer glContext) {
        super(503, glContext, R.drawable.nostalgia_overlay, R.drawable.nostalgia_tmap);
    }
}
