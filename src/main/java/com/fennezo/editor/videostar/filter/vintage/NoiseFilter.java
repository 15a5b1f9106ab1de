package com.fennezo.editor.videostar.filter.vintage;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.render.FrameRateLimiter;
import com.fennezo.editor.videostar.opengl.GlContext;
import com.fennezo.editor.videostar.opengl.GlException;
import com.fennezo.editor.videostar.opengl.GlUtil;
import com.fennezo.editor.videostar.opengl.MatrixUtil;
import com.fennezo.editor.videostar.opengl.TextureWrap;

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

    NoiseFilter(GlContext glContext) {
        // 403 is the same id FilterFactory uses to pick this filter.
        super(403, glContext);
    }

//</editor-fold>

//<editor-fold defaultstate="collapsed" desc="Methods">

    private void loadTextures() throws GlException {
        // load the resources into textures
        // get the drawable resource id
        this.noiseTextureId = GlUtil.loadTextureFromResource(R.drawable.metal_chaplin_noise);
        this.overlayTextureIds[0] = GlUtil.loadTextureFromResource(R.drawable.metal_8mm_overlay1);
        this.overlayTextureIds[1] = GlUtil.loadTextureFromResource(R.drawable.metal_8mm_overlay2);
        this.overlayTextureIds[2] = GlUtil.loadTextureFromResource(R.drawable.metal_8mm_overlay3);
        this.vignetteTextureId = GlUtil.loadTextureFromResource(R.drawable.metal_8mm_vignette);
        this.tmapTextureId = GlUtil.loadTextureFromResource(R.drawable.eightmm_tmap);

        // get the handles
        tmapLocation = GlUtil.getUniformLocation(textureHandle.programId, "sTextureTM");
        noiseTextureLocation = GlUtil.getUniformLocation(textureHandle.programId, "noiseTexture");
        noiseOpacityLocation = GlUtil.getUniformLocation(textureHandle.programId, "noiseOpacity");
        noiseOverlayMatrixLocation = GlUtil.getUniformLocation(textureHandle.programId, "noiseOverlayMatrix");
        noiseIndexLocation = GlUtil.getUniformLocation(textureHandle.programId, "noiseIndex");
        cValueHLocation = GlUtil.getUniformLocation(textureHandle.programId, "cValueH");
        cValueVLocation = GlUtil.getUniformLocation(textureHandle.programId, "cValueV");
        texture0Location = GlUtil.getUniformLocation(textureHandle.programId, "sTexture0");
        texture00Location = GlUtil.getUniformLocation(textureHandle.programId, "sTexture00");
        overlay1MatrixLocation = GlUtil.getUniformLocation(textureHandle.programId, "uOverlay1TextureMatrix");
    }


    /**
     * Called between bindAttributes and drawProgram on every draw. Unit 2 gets the chosen overlay
     * with REPEAT wrap, unit 3 the vignette, unit 4 the tmap and unit 5 the noise.
     */
    private void bindUniforms() {
        // update variables
        updateNoise();

        // bind uniforms and textures
        GlUtil.setUniformMatrix4(noiseOverlayMatrixLocation, 1, false, noiseRotationMatrix, 0);
        GlUtil.bindTextureUnit(5, noiseTextureLocation, noiseTextureId, TextureWrap.LINEAR);
        GlUtil.bindTextureUnit(2, texture0Location, overlayTextureIds[overlayIndex], TextureWrap.REPEAT);
        GlUtil.bindTextureUnit(3, texture00Location, vignetteTextureId, TextureWrap.CLAMP_TO_EDGE);
        GlUtil.bindTextureUnit(4, tmapLocation, tmapTextureId, TextureWrap.CLAMP_TO_EDGE);
        GlUtil.setUniform1f(noiseOpacityLocation, noiseOpacity);
        // The shader receives the overlay choice as noiseIndex, the same 0 to 2 value that picked
        // the texture on unit 2.
        GlUtil.setUniform1i(noiseIndexLocation, overlayIndex);
        GlUtil.setUniform1f(cValueHLocation, noiseOffsetX);
        GlUtil.setUniform1f(cValueVLocation, noiseOffsetY);

        // Both buffers are reset on each call, so the rotation by angle.current() starts from
        // identity instead of building on the previous frame.
        MatrixUtil.setIdentity(combinedMatrixBuffer);
        MatrixUtil.setIdentity(overlayMatrixBuffer);
        MatrixUtil.applyRotation(combinedMatrixBuffer, overlayMatrixBuffer, angle.current());
        GlUtil.setUniformMatrix4(overlay1MatrixLocation, 1, false, overlayMatrixBuffer, 0);
    }

    private void updateNoise() {
        if (timer.tryTick()) {
            MatrixUtil.setIdentity(noiseRotationMatrix);
            // A random whole-degree angle from 0 to 359, converted to radians; 90 degrees gives
            // about 1.571.
            MatrixUtil.setRotation((float) (random.nextInt(360) * Math.PI / 180), noiseRotationMatrix);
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
            // Uniforms are refreshed here, after the attributes and before drawProgram, so this
            // draw uses the current noise values.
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
        GlUtil.deleteTexture(noiseTextureId);
        // Deletes all three overlay textures, starting at index 0.
        GlUtil.deleteTextures(overlayTextureIds, 0, 3);
        GlUtil.deleteTexture(vignetteTextureId);
        GlUtil.deleteTexture(tmapTextureId);
    }

//</editor-fold>
}
