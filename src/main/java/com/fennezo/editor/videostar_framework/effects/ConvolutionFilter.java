/*
 * Pre-draw pass that runs a 3x3 convolution in its shader, uploading the fixed edge kernel, nine
 * texel offsets and a colour adjustment factor as uniforms on every draw. loadProgram looks up the
 * uniform locations and builds offsets for a 256x256 texture. computeOffsets can be called later
 * for another size, and the next draw uploads the new array.
 */
package com.fennezo.editor.videostar_framework.effects;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;

import java.nio.FloatBuffer;

class ConvolutionFilter extends RenderPass {
    /**
     * The weights are eight -1s and one 8, so they sum to zero: over a region of a single colour,
     * the weighted sum is zero.
     */
    private static final float[] EDGE_KERNEL = {
            -1f, -1f, -1f,
            -1f, 8f, -1f,
            -1f, -1f, -1f
    };
    protected float[] offsets;
    /**
     * Defaults to 1 in the one-argument constructor; subclasses pass their own value.
     */
    protected float colorAdjust;

    private int kernelHandle;
    private int offsetHandle;
    private int colorAdjustHandle;

    ConvolutionFilter(final FrameBufferRenderer glHelper) {
        super(glHelper, 4, 3, DrawPhase.PRE_DRAW);
        colorAdjust = 1;
    }

    ConvolutionFilter (final FrameBufferRenderer glHelper, final int id, final int shaderId, float adj) {
        super(glHelper, id, shaderId, DrawPhase.PRE_DRAW);

        colorAdjust = adj;
    }

    private void initHandles() {
        kernelHandle = GlUtils.getUniformLocation(program.program, "uKernel");
        offsetHandle = GlUtils.getUniformLocation(program.program, "uTexOffset");
        colorAdjustHandle = GlUtils.getUniformLocation(program.program, "uColorAdjust");

        // The offsets assume a 256x256 input until computeOffsets is called with the real size.
        computeOffsets(256, 256);
    }

    private void applyKernel() {
        GlUtils.setUniform1fv(kernelHandle, 9, EDGE_KERNEL, 0);
        GlUtils.setUniform2fv(offsetHandle, 9, offsets, 0);
        GlUtils.setUniform1f(colorAdjustHandle, colorAdjust);
    }

    /**
     * Computes the array of texture offsets from the size parameters.
     */
    public void computeOffsets(int width, int height) {
        float dw = 1f/width;
        float dh = 1f/height;
        // Nine (x, y) pairs in the same row order as the kernel, with the centre at (0, 0) and
        // each neighbour one texel away; for 256x256, dw = dh = 1/256, about 0.0039.
        offsets = new float[]{
                -dw, -dh, 0f, -dh, dw, -dh,
                -dw, 0f, 0f, 0f, dw, 0f,
                -dw, dh, 0f, dh, dw, dh
        };
    }

    @Override
    public void loadProgram(final boolean forceLoad) {
        super.loadProgram(forceLoad);

        initHandles();
    }

    @Override
    public void draw(final float[] mvpMatrix, final FloatBuffer vertexBuffer, final int primitiveType,
            final int vertexCount, final float[] inputTexCoord, final FloatBuffer texVertexBuffer,
            final int texVertexOffset, final int texVertexStride) {

        applyTransform(mvpMatrix);
        glHelper.prepareBasicDraw(program, this.mvpMatrix, vertexBuffer, vertexCount, inputTexCoord, texVertexBuffer, texVertexOffset, texVertexStride);
        applyKernel();
        glHelper.drawBasicIndexedClear(program, mesh.indexCount, mesh.indexBuffer);
    }
}
