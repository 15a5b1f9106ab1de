/*
 * Runs a 3×3 convolution in the shader before the frame is drawn. Each draw uploads nine kernel
 * weights, nine texel offsets and a colour adjustment between preparing and issuing the indexed
 * draw. loadProgram looks up the three uniforms and computes offsets for a 256×256 texture. A
 * caller can later pass the real size to computeTexOffsets.
 */
package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;

import java.nio.FloatBuffer;

class ConvolutionFilter extends EffectPass {

    /**
     * The weights sum to zero, with eight neighbours at -1 and the centre at 8, so a flat area
     * gives 0 and only local differences remain.
     */
    private static final float[] KERNEL = {-1.0f, -1.0f, -1.0f, -1.0f, 8.0f, -1.0f, -1.0f, -1.0f, -1.0f};
    protected float colorAdjust;

    private int kernelLocation;
    private int texOffsetLocation;
    private int colorAdjustLocation;
    protected float[] texOffsets;

    ConvolutionFilter(FrameBufferRenderer gLContext) {
        super(gLContext, 4, 3, DrawPhase.PRE_DRAW);
        this.colorAdjust = 1.0f;
    }

    ConvolutionFilter(FrameBufferRenderer gLContext, int i, int i2, float f) {
        super(gLContext, i, i2, DrawPhase.PRE_DRAW);
        this.colorAdjust = f;
    }

    private void initUniforms() {
        this.kernelLocation = GlUtils.getUniformLocation(this.shaderProgram.program, "uKernel");
        this.texOffsetLocation = GlUtils.getUniformLocation(this.shaderProgram.program, "uTexOffset");
        this.colorAdjustLocation = GlUtils.getUniformLocation(this.shaderProgram.program, "uColorAdjust");
        computeTexOffsets(256, 256);
    }

    private void setUniforms() {
        GlUtils.setUniform1fv(this.kernelLocation, 9, KERNEL, 0);
        GlUtils.setUniform2fv(this.texOffsetLocation, 9, this.texOffsets, 0);
        GlUtils.setUniform1f(this.colorAdjustLocation, this.colorAdjust);
    }

    public void computeTexOffsets(int i, int i2) {
        float f = 1.0f / ((float) i);
        float f2 = 1.0f / ((float) i2);
        // Nine (x, y) pairs in row order from the top-left neighbour, matching KERNEL's order; at
        // 256 × 256 one step is 1/256 = 0.00390625, and a zero size gives infinite offsets.
        this.texOffsets = new float[]{-f, -f2, 0.0f, -f2, f, -f2, -f, 0.0f, 0.0f, 0.0f, f, 0.0f, -f, f2, 0.0f, f2, f, f2};
    }

    @Override
    public void loadProgram(boolean z) {
        super.loadProgram(z);
        initUniforms();
    }

    @Override
    public void draw(float[] fArr, FloatBuffer floatBuffer, int i, int i2, float[] fArr2, FloatBuffer floatBuffer2, int i3, int i4) {
        applyTransform(fArr);
        glRenderer.prepareBasicDraw(this.shaderProgram, this.mvpMatrix, floatBuffer, i2, fArr2, floatBuffer2, i3, i4);
        // Uploaded on every draw, so a new texOffsets array from computeTexOffsets takes effect on
        // the next draw.
        setUniforms();
        glRenderer.drawBasicIndexedClear(this.shaderProgram, mesh.indexCount, mesh.indexBuffer);
    }
}
