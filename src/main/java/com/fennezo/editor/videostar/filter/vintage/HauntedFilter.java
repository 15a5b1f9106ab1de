package com.fennezo.editor.videostar.filter.vintage;

import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlException;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar_framework.gl.TextureWrapMode;

import java.nio.FloatBuffer;

/**
 * Adds two overlays and a tmap
 * <p/>
 */
class HauntedFilter extends BaseEffect {

//<editor-fold defaultstate="collapsed" desc="Instance fields">

    private int tmapLocation;
    private int texture0Location;
    private int texture00Location;
    private int overlayOpacityLocation;

    private int tmapTextureId;
    private int overlay1TextureId;
    private int overlay2TextureId;

//</editor-fold>

//<editor-fold defaultstate="collapsed" desc="Constructor">

    HauntedFilter(FrameBufferRenderer glContext) {
        // 402 is this filter's flavour id. The custom filter id 502 builds HauntedEffect instead.
        super(402, glContext);
    }

//</editor-fold>

//<editor-fold defaultstate="collapsed" desc="Methods">


    private void loadTextures() throws GlException {
        // load the resources into textures
        // get the drawable resource id
        this.overlay1TextureId = GlUtils.loadTexture(R.drawable.haunted1_overlay, DZDazzleApplication.getAppContext());
        this.overlay2TextureId = GlUtils.loadTexture(R.drawable.haunted2_overlay, DZDazzleApplication.getAppContext());
        this.tmapTextureId = GlUtils.loadTexture(R.drawable.haunted_tmap, DZDazzleApplication.getAppContext());

        // get the handles
        tmapLocation = GlUtils.getUniformLocation(textureHandle.program, "sTextureTM");
        texture0Location = GlUtils.getUniformLocation(textureHandle.program, "sTexture0");
        texture00Location = GlUtils.getUniformLocation(textureHandle.program, "sTexture00");
        overlayOpacityLocation = GlUtils.getUniformLocation(textureHandle.program, "cOverlayOpacity");
    }

    /**
     * Overlay 1 goes on unit 2, overlay 2 on unit 3 and the tmap on unit 4, all with edge clamping
     * so the images do not repeat at the borders.
     */
    private void bindTextures() {
        // bind the textures
        GlUtils.bindTexture(2, texture0Location, overlay1TextureId, TextureWrapMode.CLAMP_TO_EDGE);
        GlUtils.bindTexture(3, texture00Location, overlay2TextureId, TextureWrapMode.CLAMP_TO_EDGE);
        GlUtils.bindTexture(4, tmapLocation, tmapTextureId, TextureWrapMode.CLAMP_TO_EDGE);
        // Overlay opacity is fixed at 0.25 on every frame; nothing in this class changes it.
        GlUtils.setUniform1f(overlayOpacityLocation, 0.25f);
    }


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
        // The warm-up source pass runs only on the first call. Returning early when the context is
        // not ready skips the filter draw for that call only.
        if (!preDraw) {
            preDraw = true;
            glContext.beginOffscreen(true);
            pass.draw(mvpMatrix, aPosition, aOffset, aStride, texMatrix, aTexCoord, aTexOffset, aTexStride);
            glContext.restoreViewport();
            if (!glContext.isFramebufferBound()) {
                return;
            }
        }

        if (isInputTexture) {
            // Draw the source pass to the offscreen frame
            glContext.beginOffscreen(true);
            pass.draw(mvpMatrix, aPosition, aOffset, aStride, texMatrix, aTexCoord, aTexOffset, aTexStride);
            glContext.restoreViewport();

            // Draw the filter program, inside the overlay if one is set
            if (overlayHandle > -1) {
                glContext.bindTargetTexture(overlayHandle, rotation == 90 || rotation == 270);
            }
            glContext.drawTexture(textureHandle, program.vertexBuffer, program.textureCoordBuffer,
                    aStride, aTexStride);
            // Textures and the opacity uniform are set after drawTexture and before
            // drawTextureIndexed, so this draw uses them.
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
        // The uniform locations need the program created by the base prepare, so textures load
        // only after it succeeds. A GlException is printed and gives false.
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
        // Deletes exactly the three textures that loadTextures created.
        super.release();
        GlUtils.deleteTexture(overlay1TextureId);
        GlUtils.deleteTexture(overlay2TextureId);
        GlUtils.deleteTexture(tmapTextureId);
    }

//</editor-fold>
}
