package com.fennezo.editor.videostar.render;

import com.fennezo.editor.videostar.opengl.GlContext;
import com.fennezo.editor.videostar.filter.vintage.BaseEffect;
import com.fennezo.editor.videostar.render.filter.BaseEffectFactory;

class FilterFactory {

    /**
     * Passes all arguments through unchanged to BaseEffectFactory.
     */
    static BaseEffect createFilter(int filId, int velocity, GlContext glRenderer) {

        return BaseEffectFactory.createFilter(filId, velocity, glRenderer);

    }


}
