/*
 * Hands creation of the frame effect for a flavour id and video-effect value to EffectFactory.
 * FilterRenderer calls this when it is constructed and whenever updateConfig rebuilds the effect.
 */
package com.fennezo.editor.videostar_framework.renderer;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.effects2.EffectFactory;
import com.fennezo.editor.videostar_framework.effects2.FrameEffect;

class EffectPassFactory {
    static FrameEffect createEffectPass(int flavourId, int filterVideoEffect, FrameBufferRenderer glHelper) { return EffectFactory.createEffect(flavourId, filterVideoEffect, glHelper); }
}
