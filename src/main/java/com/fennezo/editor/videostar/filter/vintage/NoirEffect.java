/*
 * Noir filter built on MultiTextureFilter with the noir_tmap drawable and -1 in the overlay
 * drawable slot.
 */
package com.fennezo.editor.videostar.filter.vintage;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;

class NoirEffect extends MultiTextureFilter {

    NoirEffect(FrameBufferRenderer glContext) {
        super(509, glContext, -1, R.drawable.noir_tmap);
    }
}
