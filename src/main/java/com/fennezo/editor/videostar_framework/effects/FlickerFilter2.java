/*
 * Pre-draw pass that alternates the shader uniform cValue between 0.0 and 1.0, flipping it on
 * every second draw call. The rate follows draw calls, not time, because no throttle is used.
 */
package com.fennezo.editor.videostar_framework.effects;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;

import java.nio.FloatBuffer;

/**
 * Toggles the brightness value between 0 and 1 every second frame.
 */
class FlickerFilter2 extends RenderPass {
    private int valueHandle;
    /**
     * 0 means the next draw flips level; 1 means the next draw keeps it and resets this to 0.
     */
    private int phase;

    private float level = 0.0f;

    FlickerFilter2(final FrameBufferRenderer glHelper) {
        super(glHelper, 36, 25, DrawPhase.PRE_DRAW);
    }

    @Override
    public void loadProgram(final boolean forceLoad) {
        super.loadProgram(forceLoad);

        valueHandle = GlUtils.getUniformLocation(program.program, "cValue");
    }

    @Override
    public void draw(final float[] mvpMatrix, final FloatBuffer vertexBuffer, final int primitiveType,
            final int vertexCount, final float[] inputTexCoord, final FloatBuffer texVertexBuffer,
            final int texVertexOffset, final int texVertexStride) {

        // Starting from phase 0 and level 0: draw 1 sets level to 1, draw 2 keeps 1, draw 3 sets
        // 0, and draw 4 keeps 0.
        if(phase==0) {
            level = 1.0f - level;
            phase = 1;
        } else {
            phase=0;
        }

        applyTransform(mvpMatrix);
        glHelper.prepareBasicDraw(program, this.mvpMatrix, vertexBuffer, vertexCount, inputTexCoord, texVertexBuffer, texVertexOffset, texVertexStride);
        GlUtils.setUniform1f(valueHandle, level);
        glHelper.drawBasicIndexedClear(program, mesh.indexCount, mesh.indexBuffer);
    }
}
