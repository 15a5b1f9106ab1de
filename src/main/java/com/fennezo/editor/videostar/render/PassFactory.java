package com.fennezo.editor.videostar.render;

import com.fennezo.editor.videostar.opengl.GlContext;
import com.fennezo.editor.videostar.effect.EffectPass;
import com.fennezo.editor.videostar.render.effect.EffectPassFactory;

class PassFactory {
    private static final String TAG = PassFactory.class.getSimpleName();

    /**
     * Passes passKey through unchanged to EffectPassFactory.
     */
    static EffectPass createPass(int passKey, GlContext context) {
        return EffectPassFactory.create(passKey, context);
    }

}
