package com.fennezo.editor.videostar.filter.vintage;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.render.FrameRateLimiter;
import com.fennezo.editor.videostar.opengl.GlContext;
import com.fennezo.editor.videostar.opengl.GlException;
import com.fennezo.editor.videostar.opengl.GlUtil;
import com.fennezo.editor.videostar.opengl.TextureWrap;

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

    HipHopFilter(GlContext glContext) {
        super(405, glContext);
    }

//</editor-fold>

//<editor-fold defaultstate="collapsed" desc="Methods">


    private void loadTextures() throws GlException {
        // load the resources into textures
        // get the drawable resource id
        this.shapesTextureId = GlUtil.loadTextureFromResource(R.drawable.gl_hip_hop_shapes);
        this.tmapTextureId = GlUtil.loadTextureFromResource(R.drawable.hiphop_tmap);

        // get the handles
        this.hasOverlayLocation = GlUtil.getUniformLocation(textureHandle.programId, "hasOverlay");
        this.translateXLocation = GlUtil.getUniformLocation(textureHandle.programId, "translateX");
        this.translateYLocation = GlUtil.getUniformLocation(textureHandle.programId, "translateY");
        this.tmapLocation = GlUtil.getUniformLocation(textureHandle.programId, "sTextureTM");
        this.texture0Location = GlUtil.getUniformLocation(textureHandle.programId, "sTexture0");
    }

    /**
     * Timers are updated first, so the uniforms below carry this frame's values.
     */
    private void bindUniforms() {
        updateOffsets();

        // hasOverlay is 1 only when frameIndex is 5 and 0 at every other step.
        if (frameIndex == 5) {
            GlUtil.setUniform1i(hasOverlayLocation, 1);
        } else {
            GlUtil.setUniform1i(hasOverlayLocation, 0);
        }
        GlUtil.setUniform1f(translateXLocation, offsetX);
        GlUtil.setUniform1f(translateYLocation, offsetY);

        // bind the textures
        GlUtil.bindTextureUnit(2, texture0Location, shapesTextureId, TextureWrap.LINEAR);
        GlUtil.bindTextureUnit(4, tmapLocation, tmapTextureId, TextureWrap.CLAMP_TO_EDGE);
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
            glContext.beginFrame(true, rotation == 90 || rotation == 270);
            pass.draw(mvpMatrix, aPosition, aOffset, aStride, texMatrix, aTexCoord, aTexOffset, aTexStride);
            glContext.endFrame();
            if (!glContext.isReady()) {
                return;
            }
        }

        if (isInputTexture) {
            // Draw the source pass to the offscreen frame
            glContext.beginFrame(true, rotation == 90 || rotation == 270);
            pass.draw(mvpMatrix, aPosition, aOffset, aStride, texMatrix, aTexCoord, aTexOffset, aTexStride);
            glContext.endFrame();

            // Draw the filter program, inside the overlay if one is set
            if (overlayHandle > -1) {
                glContext.beginOverlay(overlayHandle, rotation == 90 || rotation == 270);
            }
            glContext.bindAttributes(textureHandle, program.positionLocation, program.texCoordLocation,
                    aStride, aTexStride);
            // Advancing the timers here ties the shape and overlay changes to draw calls. If no
            // frames are drawn, the values do not change.
            bindUniforms();
            glContext.drawProgram(textureHandle, program.indexBuffer, program.drawMode);
            if (overlayHandle > -1) {
                glContext.endOverlay();
            }
        } else {
            // Draw the filter program to the offscreen frame
            glContext.beginFrame(true, rotation == 90 || rotation == 270);
            glContext.bindAttributes(textureHandle, program.positionLocation, program.texCoordLocation,
                    aStride, aTexStride);
            bindUniforms();
            glContext.drawProgram(textureHandle, program.indexBuffer, program.drawMode);
            glContext.endFrame();

            // Draw the source pass, inside the overlay if one is set
            if (overlayHandle > -1) {
                glContext.beginOverlay(overlayHandle, rotation == 90 || rotation == 270);
            }
            pass.draw(mvpMatrix, aPosition, aOffset, aStride, texMatrix, aTexCoord, aTexOffset, aTexStride);
            if (overlayHandle > -1) {
                glContext.endOverlay();
            }
        }
    }

    @Override
    public boolean prepare() {
        // The uniform locations read textureHandle.programId, so loading waits for a successful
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
        GlUtil.deleteTexture(shapesTextureId);
        GlUtil.deleteTexture(tmapTextureId);
    }

//</editor-fold>
}
