/*
 * Creates a render pass for an id by delegating to FilterFactory. FilterRenderer gets both its
 * filter passes and its overlay pass (id 201) through this call.
 */
package com.fennezo.editor.videostar_framework.renderer;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.effects.FilterFactory;
import com.fennezo.editor.videostar_framework.effects.RenderPass;

class PassFactory {
    private static final String TAG = PassFactory.class.getSimpleName();

    static RenderPass createPass(int passId, FrameBufferRenderer glHelper) {
        return FilterFactory.create(passId, glHelper);
    }

}
