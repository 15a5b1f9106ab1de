package com.fennezo.editor.videostar.filter.vintage;

import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.render.FrameRateLimiter;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlException;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar_framework.gl.TextureWrapMode;

import java.nio.FloatBuffer;
import java.util.Random;

/**
 * Adds a randomly moved shapes overlay, shown every sixth step, and a tmap
 * <p/>
 */
class HipHopFilter extends BaseEffect {

//<editor-fold defaultstate="collapsed" desc="Instance fields">

    private int tmapLocation;
    private int texture0Location;
    private int hasOverlayLocation;
    private int translateYLocation;
    private int translateXLocation;

    private int tmapTextureId;
    private int shapesTextureId;

    /**
     * Two independent limiters: shapeTimer re-rolls the shape offsets, and frameTimer steps
     * frameIndex.
     */
    private final FrameRateLimiter shapeTimer = FrameRateLimiter.ofRate(20);
    private final FrameRateLimiter frameTimer = FrameRateLimiter.ofInterval(2000L);
    private float offsetX;
    private float offsetY;
    /**
     * Cycles from 0 to 5. The overlay shows only at 5, so it is visible on one step in six.
     */
    private int frameIndex = 0;

//</editor-fold>

//<editor-fold defaultstate="collapsed" desc="Constructor">

    HipHopFilter(FrameBufferRenderer glContext) {
        super(405, glContext);
    }

//</editor-fold>

//<editor-fold defaultstate="collapsed" desc="Methods">


    private void loadTextures() throws GlException {
        // load the resources into textures
        // get the drawable resource id
        this.shapesTextureId = GlUtils.loadTexture(R.drawable.gl_hip_hop_shapes, DZDazzleApplication.getAppContext());
        this.tmapTextureId = GlUtils.loadTexture(R.drawable.hiphop_tmap, DZDazzleApplication.getAppContext());

        // get the handles
        this.hasOverlayLocation = GlUtils.getUniformLocation(textureHandle.program, "hasOverlay");
        this.translateXLocation = GlUtils.getUniformLocation(textureHandle.program, "translateX");
        this.translateYLocation = GlUtils.getUniformLocation(textureHandle.program, "translateY");
        this.tmapLocation = GlUtils.getUniformLocation(textureHandle.program, "sTextureTM");
        this.texture0Location = GlUtils.getUniformLocation(textureHandle.program, "sTexture0");
    }

    /**
     * Timers are updated first, so the uniforms below carry this frame's values.
     */
    private void bindUniforms() {
        updateOffsets();

        // hasOverlay is 1 only when frameIndex is 5 and 0 at every other step.
        if (frameIndex == 5) {
            GlUtils.setUniform1i(hasOverlayLocation, 1);
        } else {
            GlUtils.setUniform1i(hasOverlayLocation, 0);
        }
        GlUtils.setUniform1f(translateXLocation, offsetX);
        GlUtils.setUniform1f(translateYLocation, offsetY);

        // bind the textures
        GlUtils.bindTexture(2, texture0Location, shapesTextureId, TextureWrapMode.LINEAR);
        GlUtils.bindTexture(4, tmapLocation, tmapTextureId, TextureWrapMode.CLAMP_TO_EDGE);
    }

    private void updateOffsets() {
        if (shapeTimer.tryTick()) {
            Random random = new Random();
            // Offsets are whole numbers: X is 0, 1 or 2 and Y is 0 or 1, stored as floats for the
            // uniforms.
            offsetX = random.nextInt(3);
            offsetY = random.nextInt(2);
        }
        if (frameTimer.tryTick()) {
            frameIndex += 1;

            // Wraps after 5, so the sequence runs 0, 1, 2, 3, 4, 5, 0 and so on.
            if (frameIndex > 5) {
                frameIndex = 0;
            }
        }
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
        // preDraw is set before the readiness check, so the warm-up source pass never repeats,
        // even if the context was not ready.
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
            // Advancing the timers here ties the shape and overlay changes to draw calls. If no
            // frames are drawn, the values do not change.
            bindUniforms();
            glContext.drawTextureIndexed(textureHandle, program.indexBuffer, program.indexCount);
            if (overlayHandle > -1) {
                glContext.unbindFramebufferTarget();
            }
        } else {
            // Draw the filter program to the offscreen frame
            glContext.beginOffscreen(true);
            glContext.drawTexture(textureHandle, program.vertexBuffer, program.textureCoordBuffer,
                    aStride, aTexStride);
            bindUniforms();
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
        // The uniform locations read textureHandle.program, so loading waits for a successful
        // base prepare. A GlException is printed and reported as false.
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
        GlUtils.deleteTexture(shapesTextureId);
        GlUtils.deleteTexture(tmapTextureId);
    }

//</editor-fold>
}
