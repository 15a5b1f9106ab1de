/*
 * Pre-draw pass that animates the inherited scaleY and scaleZ fields at up to 60 steps per second,
 * then draws the input with the resulting transform.
 */
package com.fennezo.editor.videostar_framework.effects;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.renderer.Throttle;

import java.nio.FloatBuffer;

class PulseZoomFilter extends RenderPass {
    private float scale = 1.8f;

    private final Throttle timer = Throttle.ofFps(60);

    PulseZoomFilter(final FrameBufferRenderer glHelper) {
        super(glHelper, 17, 15, DrawPhase.PRE_DRAW);
    }

    @Override
    public void draw(final float[] mvpMatrix, final FloatBuffer vertexBuffer, final int primitiveType, final int vertexCount, final float[] inputTexCoord, final FloatBuffer texVertexBuffer, final int texVertexOffset, final int texVertexStride) {
        beforeDraw();
        applyTransform(mvpMatrix);

        glHelper.prepareBasicDraw(program, this.mvpMatrix, vertexBuffer, vertexCount, inputTexCoord, texVertexBuffer, texVertexOffset, texVertexStride);
        glHelper.drawBasicIndexedClear(program, mesh.indexCount, mesh.indexBuffer);
    }

    @Override
    protected void beforeDraw() {
        if(timer.tick()) {
            // scale rises by 0.1 per tick. Below 4 it is applied directly. From 4 to 7 the applied
            // value falls back, so scale 5.5 gives 2.5. Past 7 scale restarts at 1, becoming 1.1
            // after the increment, and that tick leaves the last applied value unchanged.
            if (scale < 4.0f) {
                scaleZ = scaleY = scale;
            } else if (scale < 7.0f) {
                scaleZ = scaleY = 4.0f - (scale - 4.0f);
            } else {
                scale = 1.0f;
            }

            scale += 0.1f;
        }
    }

}
