package com.fennezo.editor.videostar.filter.vintage;

import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.render.FrameRateLimiter;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlException;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar_framework.gl.MatrixUtils;
import com.fennezo.editor.videostar_framework.gl.TextureWrapMode;

import java.nio.FloatBuffer;
import java.util.Random;

/**
 * Adds a variable noise, overlay and tmap
 * <p/>
 */
class NoiseFilter extends BaseEffect {

//<editor-fold defaultstate="collapsed" desc="Instance fields">

    private int tmapLocation;
    private int texture0Location;
    private int texture00Location;
    private int tmapTextureId;

    private int noiseTextureId;
    /**
     * One texture per overlay image. overlayIndex, always 0 to 2, picks which one is bound each
     * frame.
     */
    private final int[] overlayTextureIds = new int[3];
    private int vignetteTextureId;
    private int overlayIndex;

    private int noiseTextureLocation;
    private int noiseIndexLocation;
    private int noiseOpacityLocation;
    private int cValueVLocation;
    private int cValueHLocation;
    private int overlay1MatrixLocation;

    private int noiseOverlayMatrixLocation;

    private final Random random = new Random();
    private final float[] noiseRotationMatrix = new float[4 * 4];
    private float noiseOpacity;
    private float noiseOffsetX;
    private float noiseOffsetY;
    private final float[] overlayMatrixBuffer = new float[4 * 4];
    private final float[] combinedMatrixBuffer = new float[4 * 4];
    /**
     * The noise values change only on ticks of this limiter. Draws in between reuse the last
     * values, so the grain changes at the limiter's rate rather than on every frame.
     */
    private final FrameRateLimiter timer = FrameRateLimiter.ofRate(10);

//</editor-fold>

//<editor-fold defaultstate="collapsed" desc="Constructor">

    NoiseFilter(FrameBufferRenderer glContext) {
        // 403 is the same id FilterFactory uses to pick this filter.
        super(403, glContext);
    }

//</editor-fold>

//<editor-fold defaultstate="collapsed" desc="Methods">

    private void loadTextures() throws GlException {
        // load the resources into textures
        // get the drawable resource id
        this.noiseTextureId = GlUtils.loadTexture(R.drawable.metal_chaplin_noise, DZDazzleApplication.getAppContext());
        this.overlayTextureIds[0] = GlUtils.loadTexture(R.drawable.metal_8mm_overlay1, DZDazzleApplication.getAppContext());
        this.overlayTextureIds[1] = GlUtils.loadTexture(R.drawable.metal_8mm_overlay2, DZDazzleApplication.getAppContext());
        this.overlayTextureIds[2] = GlUtils.loadTexture(R.drawable.metal_8mm_overlay3, DZDazzleApplication.getAppContext());
        this.vignetteTextureId = GlUtils.loadTexture(R.drawable.metal_8mm_vignette, DZDazzleApplication.getAppContext());
        this.tmapTextureId = GlUtils.loadTexture(R.drawable.eightmm_tmap, DZDazzleApplication.getAppContext());

        // get the handles
        tmapLocation = GlUtils.getUniformLocation(textureHandle.program, "sTextureTM");
        noiseTextureLocation = GlUtils.getUniformLocation(textureHandle.program, "noiseTexture");
        noiseOpacityLocation = GlUtils.getUniformLocation(textureHandle.program, "noiseOpacity");
        noiseOverlayMatrixLocation = GlUtils.getUniformLocation(textureHandle.program, "noiseOverlayMatrix");
        noiseIndexLocation = GlUtils.getUniformLocation(textureHandle.program, "noiseIndex");
        cValueHLocation = GlUtils.getUniformLocation(textureHandle.program, "cValueH");
        cValueVLocation = GlUtils.getUniformLocation(textureHandle.program, "cValueV");
        texture0Location = GlUtils.getUniformLocation(textureHandle.program, "sTexture0");
        texture00Location = GlUtils.getUniformLocation(textureHandle.program, "sTexture00");
        overlay1MatrixLocation = GlUtils.getUniformLocation(textureHandle.program, "uOverlay1TextureMatrix");
    }


    /**
     * Called between drawTexture and drawTextureIndexed on every draw. Unit 2 gets the chosen overlay
     * with REPEAT wrap, unit 3 the vignette, unit 4 the tmap and unit 5 the noise.
     */
    private void bindUniforms() {
        // update variables
        updateNoise();

        // bind uniforms and textures
        GlUtils.setUniformMatrix4(noiseOverlayMatrixLocation, 1, false, noiseRotationMatrix, 0);
        GlUtils.bindTexture(5, noiseTextureLocation, noiseTextureId, TextureWrapMode.LINEAR);
        GlUtils.bindTexture(2, texture0Location, overlayTextureIds[overlayIndex], TextureWrapMode.REPEAT);
        GlUtils.bindTexture(3, texture00Location, vignetteTextureId, TextureWrapMode.CLAMP_TO_EDGE);
        GlUtils.bindTexture(4, tmapLocation, tmapTextureId, TextureWrapMode.CLAMP_TO_EDGE);
        GlUtils.setUniform1f(noiseOpacityLocation, noiseOpacity);
        // The shader receives the overlay choice as noiseIndex, the same 0 to 2 value that picked
        // the texture on unit 2.
        GlUtils.setUniform1i(noiseIndexLocation, overlayIndex);
        GlUtils.setUniform1f(cValueHLocation, noiseOffsetX);
        GlUtils.setUniform1f(cValueVLocation, noiseOffsetY);

        // Both buffers are reset on each call, so the rotation by angle.getAngleRadians() starts from
        // identity instead of building on the previous frame.
        MatrixUtils.setIdentity(combinedMatrixBuffer);
        MatrixUtils.setIdentity(overlayMatrixBuffer);
        MatrixUtils.rotate(combinedMatrixBuffer, overlayMatrixBuffer, angle.getAngleRadians());
        GlUtils.setUniformMatrix4(overlay1MatrixLocation, 1, false, overlayMatrixBuffer, 0);
    }

    private void updateNoise() {
        if (timer.tryTick()) {
            MatrixUtils.setIdentity(noiseRotationMatrix);
            // A random whole-degree angle from 0 to 359, converted to radians; 90 degrees gives
            // about 1.571.
            MatrixUtils.setRotationZ((float) (random.nextInt(360) * Math.PI / 180), noiseRotationMatrix);
            // Offsets fall in [-1, 1); for example, nextFloat 0.25 gives -0.5.
            noiseOffsetX = random.nextFloat() * 2 - 1;
            noiseOffsetY = random.nextFloat() * 2 - 1;
            // The exclusive bound 3 keeps the index inside overlayTextureIds.
            overlayIndex = random.nextInt(3);
            // Opacity falls in [0, 0.5).
            noiseOpacity = random.nextFloat() / 2f;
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
        // Same first-call rule as the other filters: one warm-up source pass, then return if the
        // context is not ready.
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
            // Uniforms are refreshed here, after the attributes and before drawTextureIndexed, so this
            // draw uses the current noise values.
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
        if (super.prepare()) {
            try {
                loadTextures();
                return true;
            } catch (GlException e) {
                e.printStackTrace();
                return false;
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
        GlUtils.deleteTexture(noiseTextureId);
        // Deletes all three overlay textures, starting at index 0.
        GlUtils.deleteTextures(overlayTextureIds, 0, 3);
        GlUtils.deleteTexture(vignetteTextureId);
        GlUtils.deleteTexture(tmapTextureId);
    }

//</editor-fold>
}
