/*
 * A ConvolutionFilter with colorAdjust 1.0 and the same arguments, 4 and 3, as the one-argument
 * ConvolutionFilter constructor.
 */
package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;

class SharpenFilter extends ConvolutionFilter {
    SharpenFilter(FrameBufferRenderer gLContext) {
        super(gLContext, 4, 3, 1.0f);
    }
}
