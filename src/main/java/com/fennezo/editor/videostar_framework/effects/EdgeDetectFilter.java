package com.fennezo.editor.videostar_framework.effects;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;

/**
 * A ConvolutionFilter built with id 4, shader 3 and colour adjustment 1.
 */
class EdgeDetectFilter extends ConvolutionFilter {
    EdgeDetectFilter(final FrameBufferRenderer glHelper) {
        super(glHelper, 4, 3, 1);
    }
}
