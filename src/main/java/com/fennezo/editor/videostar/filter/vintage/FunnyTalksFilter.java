package com.fennezo.editor.videostar.filter.vintage;

import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlException;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar_framework.gl.TextureWrapMode;

import java.nio.FloatBuffer;

/**
 * Adds a tmap texture
 * <p/>
 */
class FunnyTalksFilter extends BaseEffect {

//<editor-fold defaultstate="collapsed" desc="Instance fields">

    private int tmapTextureId;
    private int tmapLocation;

//</editor-fold>

//<editor-fold defaultstate="collapsed" desc="Constructor">

    FunnyTalksFilter(FrameBufferRenderer glContext) {
        // 404 is the same id FilterFactory uses to pick this filter.
        super(404, glContext);
    }

//</editor-fold>

//<editor-fold defaultstate="collapsed" desc="Methods">


    private void loadTextures() throws GlException {
        // load the resources into textures
        // get the drawable resource id
        this.tmapTextureId = GlUtils.loadTexture(R.drawable.funnytalks_tmap, DZDazzleApplication.getAppContext());

        // get the handles
        tmapLocation = GlUtils.getUniformLocation(textureHandle.program, "sTextureTM");
    }

    /**
     * Only the tmap is bound, on unit 4 like the other filters here. It uses edge clamping, so
     * lookups near the borders do not wrap to the opposite side.
     */
    private void bindTextures() {
        // bind the textures
        GlUtils.bindTexture(4, tmapLocation, tmapTextureId, TextureWrapMode.CLAMP_TO_EDGE);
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
        // preDraw is set before the readiness check, so the warm-up source pass runs once. If the
        // context is still not ready, nothing else is drawn on this call.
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
            // The tmap must be bound after drawTexture and before drawTextureIndexed for this draw to
            // sample it.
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
            // In this path the filter is drawn offscreen first, and the source pass then goes to
            // the overlay or screen.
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
        // Textures load only after the base prepare succeeds, because the uniform location comes
        // from textureHandle.program. A failure is printed and reported as false.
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
        GlUtils.deleteTexture(tmapTextureId);
        tmapTextureId = 0;
    }

//</editor-fold>
}
