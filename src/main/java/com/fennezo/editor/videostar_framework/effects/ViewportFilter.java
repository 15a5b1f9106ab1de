/*
 * Pre-draw pass that copies the region given by the renderer's viewport rectangle into its own
 * texture, binds that texture to unit 1 as sTexture0, then draws. updateViewport reads the
 * rectangle at load time and again on each draw while a framebuffer is bound. When the rectangle
 * starts at a negative coordinate, only the part from the offset onward is copied, using
 * copyTexSubImage.
 */
package com.fennezo.editor.videostar_framework.effects;

import android.graphics.Rect;
import android.opengl.Matrix;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar_framework.gl.TextureWrapMode;

import java.nio.FloatBuffer;

/**
 * Copies a texture to another texture.
 */
class ViewportFilter extends RenderPass {
    private final static String TAG4 = ViewportFilter.class.getSimpleName();
    private final float[] mvpMatrix11 = new float[16];
    private int textureId;
    private int valueHandle;
    private int textureHandle;
    private int mvpHandle;

    int width = 0;
    int height = 0;
    int left = 0;
    int top = 0;
    private int offsetX = 0;
    private int offsetY = 0;

    ViewportFilter(final FrameBufferRenderer glHelper) {
        super(glHelper, 15, 18, DrawPhase.PRE_DRAW);
    }

    private void updateViewport() {
        Rect rect = this.glHelper.getViewportRect();
        width = rect.width();
        height = rect.height();
        left = rect.left;
        top = rect.top;

        glHelper.markUnbound();
        // translate the image by the amount the view is offset
        offsetX = left < 0 ? -left : 0;
        offsetY = top < 0 ? -top : 0;
    }

    @Override
    public void loadProgram(final boolean forceLoad) {
        super.loadProgram(forceLoad);

        valueHandle = GlUtils.getUniformLocation(program.program, "cValue");
        textureHandle = GlUtils.getUniformLocation(program.program, "sTexture0");
        mvpHandle = GlUtils.getUniformLocation(program.program, "uOverlayMVPMatrix");

        // Allocated once per loadProgram; each draw refills this texture from the copied region.
        textureId = FrameBufferRenderer.createTexture();

        Matrix.setIdentityM(mvpMatrix11, 0);
        updateViewport();
    }

    @Override
    public void draw(final float[] mvpMatrix, final FloatBuffer vertexBuffer, final int primitiveType, final int vertexCount, final float[] texMatrix, final FloatBuffer texVertexBuffer, final int texVertexOffset, final int texVertexStride) {
        applyTransform(mvpMatrix);
        glHelper.prepareBasicDraw(program, mvpMatrix, vertexBuffer, vertexCount, texMatrix, texVertexBuffer, texVertexOffset, texVertexStride);

        GlUtils.setUniform1f(valueHandle, 0.59f);
        GlUtils.bindTexture(1, textureHandle, textureId, TextureWrapMode.CLAMP_TO_EDGE);
        // A copy of texMatrix with entries 12 and 13, the x and y translation in a column-major
        // 4x4 matrix, set to zero; the caller's array is left unchanged.
        float[] mvMatrix = texMatrix.clone();
        mvMatrix[13] = 0.0f;
        mvMatrix[12] = 0.0f;
        GlUtils.setUniformMatrix4(mvpHandle, 1, false, mvMatrix, 0);

        if(glHelper.isFramebufferBound()) {
            updateViewport();
        }
        // Example: left -40, top 0, width 1000 takes the else branch, which sets the view size to
        // 960 wide and copies 960 pixels starting at x 40.
        if (left>=0 && top>=0)
            GlUtils.copyTexImage(textureId, left, top, left+width, top+height);
        else {
            glHelper.setViewSize(width - offsetX, height - offsetY);
            glHelper.setViewport(left, top, false);
            GlUtils.copyTexSubImage(textureId, offsetX, offsetY, width - offsetX, height - offsetY);
        }
        glHelper.drawBasicIndexedClear(program, mesh.indexCount, mesh.indexBuffer);
    }

}
