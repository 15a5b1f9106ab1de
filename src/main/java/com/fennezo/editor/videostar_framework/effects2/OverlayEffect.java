/*
 * Abstract base for effects that blend up to two overlay images and a lookup texture over the
 * frame, each described by a MediaResource that may be null. prepare() builds the base program,
 * and loadLocations then loads a texture and finds a sampler only for each non-null resource.
 * bindTextures binds the same subset to units 2, 3 and 4 during each effect draw. A subclass that
 * wants a second overlay must set the package-visible overlay2Texture before prepare(), because
 * loadLocations reads it there. draw() follows the first-frame, output and non-output paths shared
 * with the sibling effects.
 */
package com.fennezo.editor.videostar_framework.effects2;

import android.opengl.GLES20;

import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.assets.ResourceFiles;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlException;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar_framework.gl.TextureWrapMode;

import java.nio.FloatBuffer;

abstract class OverlayEffect extends FrameEffect {

    /**
     * Resources fixed at construction. A null resource means that layer is neither loaded nor
     * bound.
     */
    private final MediaResource overlayTexture;
    private final MediaResource tmapTexture;

    /**
     * Handles and locations start at -1, so release() can skip any that were never loaded.
     * overlayLocation holds the first overlay's texture handle, and overlayTextureHandle holds the
     * lookup's.
     */
    private int overlayTextureHandle = -1;
    private int overlayLocation = -1;
    private int overlay2TextureHandle = -1;
    private int texture0Location = -1;
    private int texture00Location = -1;
    private int tmapLocation = -1;

    /**
     * Optional second overlay, null after construction. Subclasses may assign it before prepare().
     */
    MediaResource overlay2Texture;

    OverlayEffect(int type, FrameBufferRenderer context, MediaResource overlayResource, MediaResource tmapResource) {
        super(type, context);

        this.overlayTexture = overlayResource;
        this.tmapTexture = tmapResource;
        this.overlay2Texture = null;
    }

    @Override
    public void draw(float[] vertexTransformMatrix, FloatBuffer vertexBuffer, int vertexBufferSize, int vertexStride,
                     float[] texturePortMatrix, FloatBuffer textureBuffer, int textureBufferSize, int textureStride, boolean isOutput) {
        // The first call only renders the pass offscreen and sets initialized.
        if (!initialized) {
            initialized = true;
            context.beginOffscreen(true);
            pass.draw(vertexTransformMatrix, vertexBuffer, vertexBufferSize, vertexStride, texturePortMatrix, textureBuffer, textureBufferSize, textureStride);
            context.restoreViewport();
        } else if (isOutput) {
            context.beginOffscreen(true);
            pass.draw(vertexTransformMatrix, vertexBuffer, vertexBufferSize, vertexStride, texturePortMatrix, textureBuffer, textureBufferSize, textureStride);
            context.restoreViewport();
            // Bind and the later unbind share the transformIndex test, which keeps them paired.
            // True is passed only for orientation 90 or 270.
            if (transformIndex > -1) {
                context.bindTargetTexture(transformIndex, orientation == 90 || orientation == 270);
            }
            GLES20.glClearColor(1f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            context.drawTexture(texture, geometry.vertexBuffer, geometry.textureCoordBuffer, vertexStride, textureStride);
            bindTextures();
            context.drawTextureIndexed(texture, geometry.indexBuffer, geometry.indexCount);
            if (transformIndex > -1) {
                context.unbindFramebufferTarget();
            }
        } else {
            // Non-output path: the overlay effect is drawn offscreen first, and the pass is then
            // drawn into the target.
            context.beginOffscreen(true);
            context.drawTexture(texture, geometry.vertexBuffer, geometry.textureCoordBuffer, vertexStride, textureStride);
            bindTextures();
            context.drawTextureIndexed(texture, geometry.indexBuffer, geometry.indexCount);
            context.restoreViewport();
            if (transformIndex > -1) {
                context.bindTargetTexture(transformIndex, orientation == 90 || orientation == 270);
            }
            pass.draw(vertexTransformMatrix, vertexBuffer, vertexBufferSize, vertexStride, texturePortMatrix, textureBuffer, textureBufferSize, textureStride);
            if (transformIndex > -1) {
                context.unbindFramebufferTarget();
            }
            GlUtils.checkGlError("Error");
        }
    }

    @Override
    public boolean prepare() {
        // Returns false if the base prepare fails or if a GlException escapes loadLocations.
        if (super.prepare()) {
            try {
                loadLocations();
                return true;
            } catch (GlException e) {
                return false;
            }
        }
        return false;
    }

    @Override
    public void release() {
        super.release();

        // Only handles above 0 are deleted, so a layer skipped because its resource was null,
        // still at -1, is left alone.
        if (overlayLocation > 0) {
            GlUtils.deleteTexture(overlayLocation);
        }
        if (overlay2TextureHandle > 0) {
            GlUtils.deleteTexture(overlay2TextureHandle);
        }
        if (overlayTextureHandle > 0) {
            GlUtils.deleteTexture(overlayTextureHandle);
        }
    }

    protected void loadLocations() {
        if (overlayTexture != null) {
            overlayLocation = ResourceFiles.loadTexture(ResourceFiles.getThemesPath(), overlayTexture);
        }

        // Without a second overlay resource, the second handle copies the first. bindTextures
        // still skips unit 3 in that case, because it tests overlay2Texture and not the handle.
        if (overlay2Texture != null) {
            overlay2TextureHandle = ResourceFiles.loadTexture(ResourceFiles.getThemesPath(), overlay2Texture);
        } else {
            overlay2TextureHandle = overlayLocation;
        }

        if (tmapTexture != null) {
            overlayTextureHandle = ResourceFiles.loadTexture(ResourceFiles.getThemesPath(), tmapTexture);
        }

        // The sampler lookups follow the same null tests as the loads, so a null resource leaves
        // its location at -1.
        if (tmapTexture != null) {
            tmapLocation = GlUtils.getUniformLocation(texture.program, "sTextureTM");
        }
        if (overlayTexture != null) {
            texture0Location = GlUtils.getUniformLocation(texture.program, "sTexture0");
        }
        if (overlay2Texture != null) {
            texture00Location = GlUtils.getUniformLocation(texture.program, "sTexture00");
        }
    }

    /**
     * Must run after loadLocations. Each layer is bound only when its resource is non-null, which
     * matches what was loaded.
     */
    protected void bindTextures() {
        if (overlayTexture != null) {
            // The overlays use LINEAR mode, while the lookup on unit 4 is clamped to edge.
            GlUtils.bindTexture(2, texture0Location, overlayLocation, TextureWrapMode.LINEAR);
        }
        if (overlay2Texture != null) {
            GlUtils.bindTexture(3, texture00Location, overlay2TextureHandle, TextureWrapMode.LINEAR);
        }
        if (tmapTexture != null) {
            GlUtils.bindTexture(4, tmapLocation, overlayTextureHandle, TextureWrapMode.CLAMP_TO_EDGE);
        }
    }
}
