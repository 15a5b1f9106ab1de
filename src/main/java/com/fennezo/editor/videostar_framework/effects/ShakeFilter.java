/*
 * Shakes the frame before drawing by random-walking the inherited rotation and translation fields
 * on frameThrottle ticks. applyTransform then folds those fields into the matrix used for the
 * draw. The constructor sets the inherited scaleX to 1.35.
 */
package com.fennezo.editor.videostar_framework.effects;

import com.fennezo.editor.videostar_framework.renderer.Throttle;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;

import java.nio.FloatBuffer;

class ShakeFilter extends RenderPass {

    private final Throttle frameThrottle = Throttle.ofFps(25);

    ShakeFilter(FrameBufferRenderer renderer) {
        super(renderer, 18, 16, DrawPhase.PRE_DRAW);
        scaleX = 1.35f;
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex, int vertexCount,
                     float[] texMatrix, FloatBuffer texBuffer, int textureId, int stride) {
        beforeDraw();
        applyTransform(mvpMatrix);
        glHelper.prepareBasicDraw(program, this.mvpMatrix, vertexBuffer, vertexCount, texMatrix, texBuffer, textureId, stride);
        glHelper.drawBasicIndexedClear(program, mesh.indexCount, mesh.indexBuffer);
    }

    @Override
    protected void beforeDraw() {
        if (frameThrottle.tick()) {
            // Each step is uniform in [-2.5, 2.5)/300, about +/-0.0083 radians. The total is
            // clamped to +/-0.10472 radians, about 6 degrees.
            rotation += ((float) (Math.random() * 5) - 2.5f) / 300;
            if (rotation > 0.10472f) rotation = 0.10472f;
            if (rotation < -0.10472f) rotation = -0.10472f;

            // The translation steps are uniform in [-0.025, 0.025). Each axis is clamped to
            // +/-0.2, so the walk stays bounded however long it runs.
            translateX += (((float) (Math.random() * 5) - 2.5f) * 1) / 100;
            if (translateX > 0.2f) translateX = 0.2f;
            if (translateX < -0.2f) translateX = -0.2f;

            translateY += (((float) (Math.random() * 5) - 2.5f) * 1) / 100;
            if (translateY > 0.2f) translateY = 0.2f;
            if (translateY < -0.2f) translateY = -0.2f;
        }
    }

}
