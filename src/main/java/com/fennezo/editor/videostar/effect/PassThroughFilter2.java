/*
 * Draws before the frame for id 1 with no uniforms of its own: it only applies the transform,
 * prepares the basic draw and issues the indexed draw.
 */
package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;

import java.nio.FloatBuffer;

class PassThroughFilter2 extends EffectPass {
    PassThroughFilter2(FrameBufferRenderer gLContext) {
        super(gLContext, 1, 2, DrawPhase.PRE_DRAW);
    }

    @Override
    public void draw(float[] fArr, FloatBuffer floatBuffer, int i, int i2, float[] fArr2, FloatBuffer floatBuffer2, int i3, int i4) {
        applyTransform(fArr);
        glRenderer.prepareBasicDraw(this.shaderProgram, this.mvpMatrix, floatBuffer, i2, fArr2, floatBuffer2, i3, i4);
        glRenderer.drawBasicIndexedClear(this.shaderProgram, mesh.indexCount, mesh.indexBuffer);
    }
}
