/*
 * Before the frame is drawn, copies the pixels under the renderer's current viewport into its own
 * texture and binds it as sTexture0 with cValue 0.59. The viewport rectangle is read in
 * loadProgram and read again on any draw where the renderer reports a bound framebuffer. The
 * overlay matrix is the incoming texture matrix with its x and y translation cleared.
 */
package com.fennezo.editor.videostar.effect;

import android.graphics.Rect;
import android.opengl.Matrix;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar_framework.gl.TextureWrapMode;

import java.nio.FloatBuffer;

class ViewportFilter extends EffectPass {
    private static final String TAG3 = ViewportFilter.class.getSimpleName();

    private final float[] identityMatrix = new float[16];
    private int cValueLocation;
    /**
     * Viewport size and origin, copied from getViewportRect by updateViewport.
     */
    int width = 0;
    int left = 0;
    int height = 0;
    private int textureLocation;
    private int overlayMvpLocation;
    int top = 0;

    /**
     * Rows of the viewport above y 0, zero when top is not negative.
     */
    private int overflowY = 0;
    private int textureId;

    ViewportFilter(FrameBufferRenderer gLContext) {
        super(gLContext, 15, 18, DrawPhase.PRE_DRAW);
    }

    private void updateViewport() {
        Rect visibleRect = glRenderer.getViewportRect();
        this.width = visibleRect.width();
        this.height = visibleRect.height();
        this.left = visibleRect.left;
        this.top = visibleRect.top;
        // Runs on every refresh; draw refreshes only while isFramebufferBound is true.
        this.glRenderer.markUnbound();
        this.overflowX = 0;
        this.overflowY = 0;
        // For example, left -40 and width 1000 give overflowX 40, so draw copies 960 columns
        // starting at x offset 40.
        if (this.left < 0) {
            this.overflowX = -this.left;
        }
        if (this.top < 0) {
            this.overflowY = -this.top;
        }
    }

    @Override
    public void loadProgram(boolean z) {
        super.loadProgram(z);
        this.cValueLocation = GlUtils.getUniformLocation(this.shaderProgram.program, "cValue");
        this.textureLocation = GlUtils.getUniformLocation(this.shaderProgram.program, "sTexture0");
        this.overlayMvpLocation = GlUtils.getUniformLocation(this.shaderProgram.program, "uOverlayMVPMatrix");
        // Created once per program load and filled by the copy calls in draw.
        this.textureId = FrameBufferRenderer.createTexture();
        Matrix.setIdentityM(this.identityMatrix, 0);
        updateViewport();
    }

    @Override
    public void draw(final float[] fArr, FloatBuffer floatBuffer, int i, int i2, float[] fArr2, FloatBuffer floatBuffer2, int i3, int i4) {
        applyTransform(fArr);
        this.glRenderer.prepareBasicDraw(this.shaderProgram, fArr, floatBuffer, i2, fArr2, floatBuffer2, i3, i4);
        GlUtils.setUniform1f(this.cValueLocation, 0.59f);
        GlUtils.bindTexture(1, this.textureLocation, this.textureId, TextureWrapMode.CLAMP_TO_EDGE);
        // Cloned so the caller's array keeps its translation; elements 12 and 13 hold the x and y
        // translation in OpenGL's column-major 4×4 layout.
        float[] overlayMatrix = fArr2.clone();
        overlayMatrix[13] = 0.0f;
        overlayMatrix[12] = 0.0f;
        GlUtils.setUniformMatrix4(this.overlayMvpLocation, 1, false, overlayMatrix, 0);
        if (this.glRenderer.isFramebufferBound()) {
            updateViewport();
        }
        // a viewport partly off-screen is copied without its hidden part
        if (this.left < 0 || this.top < 0) {
            // The renderer gets the visible size and the negative origin before the copy.
            this.glRenderer.setViewSize(this.width - this.overflowX, this.height - this.overflowY);
            this.glRenderer.setViewport(this.left, this.top, false);
            GlUtils.copyTexSubImage(this.textureId, this.overflowX, this.overflowY, this.width - this.overflowX, this.height - this.overflowY);
        } else {
            // copyTexImage takes right and bottom edges here, not width and height.
            GlUtils.copyTexImage(this.textureId, this.left, this.top, this.left + this.width, this.top + this.height);
        }
        this.glRenderer.drawBasicIndexedClear(this.shaderProgram, mesh.indexCount, mesh.indexBuffer);
    }

    /**
     * Declared after the methods but initialised together with the other fields; holds the
     * viewport columns left of x 0, as overflowY holds the rows above y 0.
     */
    private int overflowX = 0;
}
