/*
 * Draws the frame through the inherited shader pass into an offscreen target, redirected into a
 * target texture when transformIndex is set. Calling prepare again releases the previous program
 * before fetching a new one.
 */
package com.fennezo.editor.videostar_framework.effects2;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlException;
import com.fennezo.editor.videostar_framework.renderer.ShaderProvider;
import com.fennezo.editor.videostar_framework.effects.DrawPhase;

import java.nio.FloatBuffer;

/**
 * Basic filter
 *
 */
public class BasicFilter extends FrameEffect {

    public BasicFilter(FrameBufferRenderer renderer){
        super(500, renderer);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex, int vertexCount, float[] texTransformMatrix, FloatBuffer texBuffer, int texStride, int outputSize, boolean usePreScale) {
        context.beginOffscreen(false);
        // The boolean is true only for orientations of 90 or 270.
        if (transformIndex > -1) context.bindTargetTexture(transformIndex, orientation == 90 || orientation == 270);
        pass.draw(mvpMatrix, vertexBuffer, firstVertex, vertexCount, texTransformMatrix, texBuffer, texStride, outputSize);
        // Unbinds under the same condition as the bind, so the two calls always pair.
        if (transformIndex > -1) context.unbindFramebufferTarget();
    }

    @Override
    public boolean prepare() {
        boolean result = true;
        if (texture != null) release();
        texture = ShaderProvider.getInstance()
                .getLegacyProgram(id, pass.getDrawStage() == DrawPhase.PRE_DRAW);
        try {
            pass.loadProgram(false);
            texture = FrameBufferRenderer.setupBlendAttributes(texture);
        } catch (NullPointerException | GlException e) {
            result = false;
        }
        return result;
    }
}
