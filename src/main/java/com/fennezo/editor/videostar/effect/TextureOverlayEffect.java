/*
 * Draws a bitmap rendered from an AudioFilter as an overlay in its own viewport region. setTexture
 * must come first: it uploads the bitmap as a GL texture, loads the shader program and looks up
 * the sTexture uniform. It also records the renderer's viewport and gives that size to the filter
 * as its canvas. draw narrows the viewport to the overlay's size and start position, draws once,
 * then restores the recorded viewport. While texture is null, draw does nothing.
 */
package com.fennezo.editor.videostar.effect;

import android.graphics.Rect;

import com.obnevex.multimedia.core.AudioFilter;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlException;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar_framework.gl.TextureWrapMode;
import com.fennezo.editor.videostar_framework.assets.ResourceFiles;

import java.nio.FloatBuffer;

public class TextureOverlayEffect extends EffectPass {
    private static final String TAG = TextureOverlayEffect.class.getSimpleName();
    private float cachedAlpha;
    private float cachedHeight;
    private float cachedWidth;
    private AudioFilter texture;
    private int textureHandle;
    private int textureId;
    private Rect textureRect;

    TextureOverlayEffect(FrameBufferRenderer context) {
        super(context, 201, 0, DrawPhase.PRE_DRAW);
        this.textureId = -1;
        this.cachedAlpha = 999.0f;
        this.cachedWidth = -1.0f;
        this.cachedHeight = -1.0f;
    }

    public void setTexture(AudioFilter texture) {
        if (texture != null) {
            // An earlier texture (id above -1) is released first; releaseProgram also releases the
            // shader program and resets textureId to -1 before the new upload.
            if (this.textureId > -1) {
                releaseProgram();
            }
            this.texture = texture;
            this.textureId = GlUtils.createBlendedTexture(texture.renderBitmap(ResourceFiles.getTextPath()));
            try {
                GlUtils.checkGlError("Error, loading texture");
            } catch (GlException e) {
                e.printStackTrace();
            }
            try {
                super.loadProgram(false);
                this.textureHandle = GlUtils.getUniformLocation(this.shaderProgram.program, "sTexture");
                try {
                    GlUtils.checkGlError("Error, texture handle");
                } catch (GlException e2) {
                    e2.printStackTrace();
                }
                // The viewport captured here is what draw restores after drawing the overlay.
                this.textureRect = this.glRenderer.getViewportRect();
                texture.setCanvasSize(this.textureRect.width(), this.textureRect.height());
            } catch (GlException e3) {
                // Only a GlException from the program setup clears texture, which makes draw skip
                // until setTexture succeeds; the uploaded texture id is kept.
                e3.printStackTrace();
                this.texture = null;
            }
        }
    }

    @Override
    public void draw(float[] mvp, FloatBuffer pos, int offsetPos, int sizePos, float[] tex, FloatBuffer texBuffer, int offsetTex, int sizeTex) {
        if (this.texture != null) {
            if (this.cachedAlpha != this.texture.getAlpha() || this.cachedWidth != this.texture.getWidth() || this.cachedHeight != this.texture.getHeight()) {
                float scaleX = this.texture.getWidth() / this.textureRect.width();
                float scaleY = this.texture.getHeight() / this.textureRect.height();
                this.cachedAlpha = this.texture.getAlpha();
                this.cachedWidth = this.texture.getWidth();
                this.cachedHeight = this.texture.getHeight();
            }
            // Forced to zero before building the transform, so applyTransform always sees no
            // rotation here.
            this.rotationAngle = 0.0f;
            applyTransform(mvp);
            this.glRenderer.prepareBasicDraw(this.shaderProgram, this.mvpMatrix, pos, sizePos, tex, texBuffer, offsetTex, sizeTex);
            GlUtils.bindTexture(1, this.textureHandle, this.textureId, TextureWrapMode.CLAMP_TO_EDGE);
            // When the renderer reports a bound framebuffer, the viewport is re-read and the flag
            // cleared, so the restore at the end uses the current viewport instead of the one from
            // setTexture.
            if (this.glRenderer.isFramebufferBound()) {
                this.textureRect = this.glRenderer.getViewportRect();
                this.glRenderer.markUnbound();
            }
            // Draw into the overlay's region (y converted to a bottom-left origin), then restore the viewport
            this.glRenderer.setViewSize((int) this.texture.getWidth(), (int) this.texture.getHeight());
            // Example: canvas height 1920, startY 100 and overlay height 300 give y = 1920 - 100 -
            // 300 = 1520.
            this.glRenderer.setViewport((int) this.texture.getStartX(), (int) ((this.texture.getCanvasHeight() - this.texture.getStartY()) - this.texture.getHeight()), false);
            this.glRenderer.drawBasicIndexed(this.shaderProgram, this.mesh.indexCount, this.mesh.indexBuffer);
            this.glRenderer.setViewSize(this.textureRect.width(), this.textureRect.height());
            this.glRenderer.setViewport(this.textureRect.left, this.textureRect.top, false);
        }
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        GlUtils.deleteTexture(this.textureId);
        // Resetting to -1 tells setTexture there is nothing to release on its next call.
        this.textureId = -1;
    }

    public void clearTexture() {
        // Only the reference is dropped; the GL texture and program stay until releaseProgram
        // runs.
        this.texture = null;
    }
}
