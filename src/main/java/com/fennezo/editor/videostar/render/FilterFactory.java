/*
 * Gives the render package a local, package-private way to build a BaseEffect from a filter id, a
 * velocity value and the renderer. VideoRenderer uses it whenever it rebuilds its filter.
 */
package com.fennezo.editor.videostar.render;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar.filter.vintage.BaseEffect;

class FilterFactory {

    /**
     * Passes all arguments through unchanged to the vintage FilterFactory.
     */
    static BaseEffect createFilter(int filId, int velocity, FrameBufferRenderer glRenderer) {

        return com.fennezo.editor.videostar.filter.vintage.FilterFactory.createFilter(filId, velocity, glRenderer);

    }


}
