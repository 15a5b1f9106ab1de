/*
 * Draws a layer's rendered bitmap as a GL texture into a sub-rectangle of the viewport, sized and
 * placed from the layer's own width, height and start position. setSource must run first: it
 * uploads the texture, loads the shader program, looks up the sampler uniform and records the
 * viewport rect. draw does nothing before that, after a failed program load or after
 * releaseSource. Each draw narrows the viewport to the layer, issues one indexed draw, then
 * restores the saved viewport.
 */
package com.fennezo.editor.videostar_framework.effects;

import android.graphics.Rect;

import com.obnevex.multimedia.core.AudioFilter;
import com.fennezo.editor.videostar_framework.assets.ResourceFiles;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlException;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar_framework.gl.TextureWrapMode;

import java.nio.FloatBuffer;

public class FrameTextureRenderer extends RenderPass {

    private static final String TAG = FrameTextureRenderer.class.getSimpleName();

    /**
     * -1 means no texture is held; setSource releases the old texture only when this is above -1.
     */
    private int textureId = -1;
    private int textureHandle;

    private AudioFilter layer;

    private float cachedAlpha = 999;
    private float cachedWidth = -1;
    private float cachedHeight = -1;
    private Rect bounds;

    FrameTextureRenderer(FrameBufferRenderer glHelper) {
        super(glHelper, 201, 0, DrawPhase.PRE_DRAW);
    }

    public void setSource(AudioFilter layer){
        if(layer == null)
            return;

        if(textureId > -1)
            release();

        this.layer = layer;

      // The bitmap is rendered from the layer using the text resource path; GL errors from the
      // upload are checked but ignored below.
      textureId = GlUtils.createBlendedTexture(layer.renderBitmap(ResourceFiles.getTextPath()));

        try {
            GlUtils.checkGlError("Error, loading texture");
        } catch (GlException ignore) {
        }

        // If loadProgram fails, the layer is dropped, so draw does nothing.
        try {
            super.loadProgram(false);
            textureHandle = GlUtils.getUniformLocation(program.program, "sTexture");

            try {
                GlUtils.checkGlError("Error, texture handle");
            } catch (GlException ignore) {
            }

            // The viewport at load time becomes both the rect draw restores and the layer's canvas
            // size, which the y flip in draw relies on.
            bounds = glHelper.getViewportRect();
            this.layer.setCanvasSize(bounds.width(), bounds.height());
        } catch (GlException ignore) {
            this.layer = null;
        }
    }

    @Override
    public void draw(float[] inputMatrix, FloatBuffer inputPos, int inputPosOffset, int inputPosSize,
                     float[] inputUV, FloatBuffer inputUVFb, int inputUVOffset, int inputUVSize) {

        if(layer == null)
            return;

        if(cachedAlpha != layer.getAlpha() || cachedWidth != layer.getWidth() || cachedHeight != layer.getHeight()) {
            float widthScale = layer.getWidth() / bounds.width();
            float heightScale = layer.getHeight() / bounds.height();

            cachedAlpha = layer.getAlpha();
            cachedWidth = layer.getWidth();
            cachedHeight = layer.getHeight();
        }

        // Rotation is the negated orientation angle, recomputed every frame before the transform
        // is built.
        rotation = -orientation.getRadians();
        applyTransform(inputMatrix);
        glHelper.prepareBasicDraw(program, mvpMatrix, inputPos, inputPosSize, inputUV, inputUVFb, inputUVOffset, inputUVSize);
        GlUtils.bindTexture(1, textureHandle, textureId, TextureWrapMode.CLAMP_TO_EDGE);

        // After a framebuffer binding the viewport may have changed, so the restore rect is
        // refreshed and the flag cleared.
        if(glHelper.isFramebufferBound()){
            bounds = glHelper.getViewportRect();
            glHelper.markUnbound();
        }

        // Example for the flip below: canvas height 1080, startY 100 and layer height 200 give a
        // GL y of 1080 - 100 - 200 = 780.
        glHelper.setViewSize((int)layer.getWidth(), (int)layer.getHeight());

        // GL viewport origin is bottom-left, so the layer's top offset is flipped
        glHelper.setViewport(
                (int)layer.getStartX(),
                (int) (layer.getCanvasHeight() - layer.getStartY() - layer.getHeight()),
                false
        );

        glHelper.drawBasicIndexed(program, mesh.indexCount, mesh.indexBuffer);

        glHelper.setViewSize(bounds.width(), bounds.height());
        glHelper.setViewport(bounds.left, bounds.top, false);
    }

    @Override
    public void release() {
        if (program != null)
            super.release();
        GlUtils.deleteTexture(textureId);
        // Resetting the id keeps a later setSource from deleting this texture a second time.
        textureId = -1;
    }

    public void releaseSource() {
        layer = null;
    }
}
