package com.fennezo.editor.videostar.filter.vintage;

import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlException;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar_framework.gl.TextureWrapMode;

import java.nio.FloatBuffer;

/**
 * Base class for filters using an overlay texture, an optional second overlay and a tmap texture
 */
abstract class MultiTextureFilter extends BaseEffect {

//<editor-fold defaultstate="collapsed" desc="Instance fields">

    // texture resource ids, unused when not positive
    protected final int texture0Resource;
    protected final int tmapResource;
    /**
     * Not final and -1 by default, so a subclass can add a second overlay after construction. It
     * must be set before prepare() for that texture to be loaded.
     */
    protected int texture00Resource;

    // texture objects for opengl
    private int texture0Id;
    private int tmapTextureId;
    private int texture00Id;

    // texture sampler GL locations
    private int texture0Location;
    private int tmapLocation;
    private int texture00Location;

//</editor-fold>

//<editor-fold defaultstate="collapsed" desc="Constructor">

    MultiTextureFilter(int effectId, FrameBufferRenderer glContext, int texture0Resource, int tmapResource) {
        super(effectId, glContext);

        this.texture0Resource = texture0Resource;
        this.tmapResource = tmapResource;
        this.texture00Resource = -1;
    }

//</editor-fold>

//<editor-fold defaultstate="collapsed" desc="Public Methods">


    /**
     * Draws the source pass and this filter's program. On the first call the source pass is
     * drawn once to an offscreen frame, and nothing more is drawn if the context is not ready.
     *
     * @param mvpMatrix model view projection matrix
     * @param aPosition vertex buffer
     * @param texMatrix texture transformation matrix
     * @param aTexCoord texture coordinate buffer
     * @param isInputTexture whether the source pass is drawn before the filter program
     */
    @Override
    public void draw(float[] mvpMatrix, FloatBuffer aPosition, int aOffset, int aStride, float[] texMatrix, FloatBuffer aTexCoord, int aTexOffset,
                     int aTexStride, boolean isInputTexture) {
        // preDraw is set before the readiness check, so this warm-up pass runs only once, even
        // when the context is not ready yet. Later calls go straight to the normal path.
        if (!preDraw) {
            preDraw = true;
            // The flag is true only for 90 and 270 degrees, the quarter-turn rotations.
            glContext.beginOffscreen(true);
            pass.draw(mvpMatrix, aPosition, aOffset, aStride, texMatrix, aTexCoord, aTexOffset, aTexStride);
            glContext.restoreViewport();
            if (!glContext.isFramebufferBound()) {
                return;
            }
        }

        // Both paths draw the same two things. They differ only in which one goes to the offscreen
        // frame and which one is wrapped in the overlay.
        if (isInputTexture) {
            // Draw the source pass to the offscreen frame
            glContext.beginOffscreen(true);
            pass.draw(mvpMatrix, aPosition, aOffset, aStride, texMatrix, aTexCoord, aTexOffset, aTexStride);
            glContext.restoreViewport();

            // Draw the filter program, inside the overlay if one is set
            if (overlayHandle > -1) {
                // -1 means no overlay. Any handle of zero or more wraps this draw in
                // bindTargetTexture/unbindFramebufferTarget, and the two calls must stay paired.
                glContext.bindTargetTexture(overlayHandle, rotation == 90 || rotation == 270);
            }
            glContext.drawTexture(textureHandle, program.vertexBuffer, program.textureCoordBuffer,
                    aStride, aTexStride);
            // Textures are bound after the attributes and before drawTextureIndexed, so the draw samples
            // this filter's textures.
            bindTextures();
            glContext.drawTextureIndexed(textureHandle, program.indexBuffer, program.indexCount);
            if (overlayHandle > -1) {
                glContext.unbindFramebufferTarget();
            }
        } else {
            // Draw the filter program to the offscreen frame
            glContext.beginOffscreen(true);
            glContext.drawTexture(textureHandle, program.vertexBuffer, program.textureCoordBuffer,
                    aStride, aTexStride);
            bindTextures();
            glContext.drawTextureIndexed(textureHandle, program.indexBuffer, program.indexCount);
            glContext.restoreViewport();

            // Draw the source pass, inside the overlay if one is set
            if (overlayHandle > -1) {
                glContext.bindTargetTexture(overlayHandle, rotation == 90 || rotation == 270);
            }
            pass.draw(mvpMatrix, aPosition, aOffset, aStride, texMatrix, aTexCoord, aTexOffset, aTexStride);
            if (overlayHandle > -1) {
                glContext.unbindFramebufferTarget();
            }
        }
    }

    @Override
    public boolean prepare() {
        // Textures load only after the base prepare succeeds, because the uniform locations are
        // read from textureHandle.program. A GlException is printed and reported as false.
        if (super.prepare()) {
            try {
                loadTextures();
                return true;
            } catch (GlException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Releases textures and usual programs, etc.
     */
    @Override
    public void release() {
        super.release();
        GlUtils.deleteTexture(texture0Id);
        // Without a second overlay, texture00Id holds the same id as texture0Id. It is skipped
        // here so that texture is not deleted twice.
        if (texture00Resource > 0) {
            GlUtils.deleteTexture(texture00Id);
        }
        if (tmapResource > 0) {
            GlUtils.deleteTexture(tmapTextureId);
        }
    }

//</editor-fold>

//<editor-fold defaultstate="collapsed" desc="Protected Methods">
    protected void loadTextures() throws GlException {
        if (texture0Resource > 0) {
            this.texture0Id = GlUtils.loadTexture(this.texture0Resource, DZDazzleApplication.getAppContext());
        }
        if (texture00Resource > 0) {
            this.texture00Id = GlUtils.loadTexture(this.texture00Resource, DZDazzleApplication.getAppContext());
        } else {
            // With no second overlay, texture00Id aliases the first overlay, and release relies on
            // this to skip it.
            this.texture00Id = this.texture0Id;
        }
        if (tmapResource > 0) {
            this.tmapTextureId = GlUtils.loadTexture(this.tmapResource, DZDazzleApplication.getAppContext());
        }

        // get the handles
        if (tmapTextureId > 0) {
            tmapLocation = GlUtils.getUniformLocation(textureHandle.program, "sTextureTM");
        }
        if (texture0Resource > 0) {
            texture0Location = GlUtils.getUniformLocation(textureHandle.program, "sTexture0");
        }
        if (texture00Resource > 0) {
            texture00Location = GlUtils.getUniformLocation(textureHandle.program, "sTexture00");
        }
    }

    /**
     * Units are fixed: the first overlay goes on 2, the second on 3 and the tmap on 4. A slot is
     * bound only when its resource id is positive.
     */
    protected void bindTextures() {
        // bind the textures
        if (texture0Resource > 0) {
            GlUtils.bindTexture(2, texture0Location, texture0Id, TextureWrapMode.LINEAR);
        }
        if (texture00Resource > 0) {
            GlUtils.bindTexture(3, texture00Location, texture00Id, TextureWrapMode.LINEAR);
        }
        if (tmapResource > 0) {
            GlUtils.bindTexture(4, tmapLocation, tmapTextureId, TextureWrapMode.CLAMP_TO_EDGE);
        }
    }
//</editor-fold>
}
