/*
 * Effect 511 is a MultiTextureFilter whose overlay is bound to texture unit 2 and whose tmap is
 * bound to unit 4.
 */
package com.fennezo.editor.videostar.filter.vintage;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;

class EpicFilter extends MultiTextureFilter {

//<editor-fold defaultstate="collapsed" desc="Constructor">

    EpicFilter(FrameBufferRenderer glContext) {
        // No second overlay is set, so texture00Resource stays -1.
        super(511, glContext, R.drawable.epic_overlay, R.drawable.epic_tmap);
    }

//</editor-fold>
}
