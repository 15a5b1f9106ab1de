/*
 * Post-draw pass that feeds the shader uniform cValue a step counter cycling 0, 1, 2. The counter
 * advances at most once per tick of a 25 fps throttle, however often draw is called. Each draw
 * first advances the counter, then sets up geometry and the uniform, then issues the indexed draw.
 */
package com.fennezo.editor.videostar_framework.effects;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar_framework.renderer.Throttle;

import java.nio.FloatBuffer;

/**
 * Cycle through color 0, 1, 2 and 0 again.
 */
class ColorCycleFilter extends RenderPass {
    private int valueHandle;

    /**
     * Always in 0..2, since beforeDraw only ever assigns (step + 1) % 3.
     */
    private int step = 0;

    private final Throttle timer = Throttle.ofFps(25);

    ColorCycleFilter (final FrameBufferRenderer glHelper) {
        super(glHelper, 6, 4, DrawPhase.POST_DRAW);
    }

    @Override
    public void loadProgram(final boolean forceLoad) {
        super.loadProgram(forceLoad);

        valueHandle = GlUtils.getUniformLocation(program.program, "cValue");
    }

    @Override
    public void draw(final float[] mvpMatrix, final FloatBuffer vertexBuffer, final int primitiveType, final int vertexCount, final float[] inputTexCoord, final FloatBuffer texVertexBuffer, final int texVertexOffset, final int texVertexStride) {
        beforeDraw();
        applyTransform(mvpMatrix);

        glHelper.prepareBasicDraw(program, this.mvpMatrix, vertexBuffer, vertexCount, inputTexCoord, texVertexBuffer, texVertexOffset, texVertexStride);
        // Passed as a float, so the shader sees 0.0, 1.0 or 2.0.
        GlUtils.setUniform1f(valueHandle, step);
        glHelper.drawBasicIndexedClear(program, mesh.indexCount, mesh.indexBuffer);
    }

    @Override
    protected void beforeDraw() {
        if(timer.tick()) {
            step = (step + 1) % 3;
        }
    }
}
