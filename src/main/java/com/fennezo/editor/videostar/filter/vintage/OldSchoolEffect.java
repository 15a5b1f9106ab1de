/*
 * Old school filter built on MultiTextureFilter with the oldschool_tmap drawable and -1 in the
 * overlay drawable slot.
 */
package com.fennezo.editor.videostar.filter.vintage;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;

class OldSchoolEffect extends MultiTextureFilter {

    OldSchoolEffect(FrameBufferRenderer glContext) {
        super(512, glContext, -1, R.drawable.oldschool_tmap);
    }
}
