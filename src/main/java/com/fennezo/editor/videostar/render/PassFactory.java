/*
 * The one place the render package uses to build an EffectPass from a key and a renderer.
 * VideoRenderer calls it for its main pass and for its overlay pass.
 */
package com.fennezo.editor.videostar.render;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar.effect.EffectPass;
import com.fennezo.editor.videostar.effect.FilterFactory;

class PassFactory {
    private static final String TAG = PassFactory.class.getSimpleName();

    /**
     * Passes passKey through unchanged to the effect FilterFactory.
     */
    static EffectPass createPass(int passKey, FrameBufferRenderer context) {
        return FilterFactory.create(passKey, context);
    }

}
