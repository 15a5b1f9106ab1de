/*
 * Frame effect with type 403 that combines a rotating noise texture, one of three randomly chosen
 * overlays, a vignette and a lookup texture over the frame. prepare() builds the base program and
 * then loads the textures and every uniform location. Each effect draw calls bindAndDraw, which
 * first refreshes the random parameters through randomizeNoise and then uploads the matrices, the
 * samplers and the scalar uniforms. The random state changes only when the Throttle ticks, so
 * frames between ticks reuse the last values. draw() follows the same first-frame, output and
 * non-output paths as the sibling effects, and release() deletes all six textures.
 */
package com.fennezo.editor.videostar_framework.effects2;

import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.assets.ResourceFiles;
import com.fennezo.editor.videostar_framework.renderer.Throttle;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlException;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar_framework.gl.MatrixUtils;
import com.fennezo.editor.videostar_framework.gl.TextureWrapMode;

import java.nio.FloatBuffer;
import java.util.Random;

class NoiseEffect extends FrameEffect {

    /**
     * Texture handles, valid between a successful prepare() and release().
     */
    private int noiseTexture;
    private int tmapTexture;
    private int vignetteTexture;
    private int tmapLocation;

    /**
     * Uniform locations in texture.program, filled by loadLocations.
     */
    private int noiseTextureLocation;
    private int noiseOpacityLocation;
    private int overlayIndexLocation;
    private int hValueLocation;
    private int vValueLocation;
    private int texture0Location;
    private int texture00Location;
    private int noiseMatrixLocation;
    private int overlayMatrixLocation;

    /**
     * Random parameters: hValue and vValue lie in [-1, 1), noiseOpacity in [0, 0.5) and
     * overlayIndex in 0 to 2.
     */
    private float hValue;
    private float vValue;
    private float noiseOpacity;
    private int overlayIndex;

    private final Random random = new Random();
    /**
     * noiseMatrix carries the random Z rotation. overlayTextures holds three handles indexed by
     * overlayIndex. modelMatrix and projectionMatrix are scratch matrices rebuilt on every bind.
     */
    private final float[] noiseMatrix = new float[16];
    private final int[] overlayTextures = new int[3];
    private final float[] modelMatrix = new float[16];
    private final float[] projectionMatrix = new float[16];

    /**
     * Gates randomizeNoise, so new random values are drawn only on ticks.
     */
    private final Throttle timer = Throttle.ofFps(10);

    NoiseEffect(FrameBufferRenderer context) {
        super(403, context);
    }

    /**
     * Loads six textures and looks up every sampler and uniform. It must run after super.prepare()
     * succeeds, because the lookups use texture.program.
     */
    private void loadLocations() {
        noiseTexture = ResourceFiles.loadTexture(ResourceFiles.getThemesPath(), MediaResource.METAL_CHAPLIN_NOISE);
        overlayTextures[0] = ResourceFiles.loadTexture(ResourceFiles.getThemesPath(), MediaResource.METAL_8MM_OVERLAY1);
        overlayTextures[1] = ResourceFiles.loadTexture(ResourceFiles.getThemesPath(), MediaResource.METAL_8MM_OVERLAY2);
        overlayTextures[2] = ResourceFiles.loadTexture(ResourceFiles.getThemesPath(), MediaResource.METAL_8MM_OVERLAY3);
        vignetteTexture = ResourceFiles.loadTexture(ResourceFiles.getThemesPath(), MediaResource.METAL_8MM_VIGNETTE);
        tmapTexture = ResourceFiles.loadTexture(ResourceFiles.getThemesPath(), MediaResource.EIGHTMM_TMAP);
        tmapLocation = GlUtils.getUniformLocation(texture.program, "sTextureTM");
        noiseTextureLocation = GlUtils.getUniformLocation(texture.program, "noiseTexture");
        noiseOpacityLocation = GlUtils.getUniformLocation(texture.program, "noiseOpacity");
        noiseMatrixLocation = GlUtils.getUniformLocation(texture.program, "noiseOverlayMatrix");
        overlayIndexLocation = GlUtils.getUniformLocation(texture.program, "noiseIndex");
        hValueLocation = GlUtils.getUniformLocation(texture.program, "cValueH");
        vValueLocation = GlUtils.getUniformLocation(texture.program, "cValueV");
        texture0Location = GlUtils.getUniformLocation(texture.program, "sTexture0");
        texture00Location = GlUtils.getUniformLocation(texture.program, "sTexture00");
        overlayMatrixLocation = GlUtils.getUniformLocation(texture.program, "uOverlay1TextureMatrix");
    }

    private void bindAndDraw() {
        randomizeNoise();
        // The matrix is uploaded on every draw, even when no tick occurred, so the previous
        // rotation stays in effect between ticks.
        GlUtils.setUniformMatrix4(noiseMatrixLocation, 1, false, noiseMatrix, 0);
        GlUtils.bindTexture(5, noiseTextureLocation, noiseTexture, TextureWrapMode.LINEAR);
        // overlayIndex starts at 0 and is only ever set by nextInt(3), so this index stays inside
        // the three-entry array. The overlay uses REPEAT, while the vignette and the lookup are
        // clamped.
        GlUtils.bindTexture(2, texture0Location, overlayTextures[overlayIndex], TextureWrapMode.REPEAT);
        GlUtils.bindTexture(3, texture00Location, vignetteTexture, TextureWrapMode.CLAMP_TO_EDGE);
        GlUtils.bindTexture(4, tmapLocation, tmapTexture, TextureWrapMode.CLAMP_TO_EDGE);
        GlUtils.setUniform1f(noiseOpacityLocation, noiseOpacity);
        GlUtils.setUniform1i(overlayIndexLocation, overlayIndex);
        GlUtils.setUniform1f(hValueLocation, hValue);
        GlUtils.setUniform1f(vValueLocation, vValue);
        // Both matrices are reset to identity before rotating, so the overlay rotation follows the
        // current angle and does not compound across frames.
        MatrixUtils.setIdentity(projectionMatrix);
        MatrixUtils.setIdentity(modelMatrix);
        MatrixUtils.rotate(projectionMatrix, modelMatrix, angle.getRadians());
        GlUtils.setUniformMatrix4(overlayMatrixLocation, 1, false, modelMatrix, 0);
    }

    private void randomizeNoise() {
        // On a tick, a whole-degree angle from 0 to 359 is converted to radians. For example,
        // nextInt returning 90 yields π·90/180 ≈ 1.5708.
        if (timer.tick()) {
            MatrixUtils.setIdentity(noiseMatrix);
            float angle = (float) (Math.PI * (1.0f * random.nextInt(360)) / 180.0f);
            MatrixUtils.setRotationZ(angle, noiseMatrix);
            // 2·r − 1 maps nextFloat's [0, 1) onto [-1, 1). For example, r = 0.25 gives -0.5.
            hValue = 2f * random.nextFloat() - 1f;
            vValue = 2f * random.nextFloat() - 1f;
            overlayIndex = random.nextInt(3);
            // Halving keeps the opacity below 0.5. For example, r = 0.8 gives 0.4.
            noiseOpacity = random.nextFloat() / 2f;
        }
    }

    @Override
    public void draw(float[] vertexTransformMatrix, FloatBuffer vertexBuffer, int vertexBufferSize, int vertexStride,
                     float[] texturePortMatrix, FloatBuffer textureBuffer, int textureBufferSize, int textureStride, boolean isOutput) {
        // The first call renders only the pass offscreen and sets initialized, so the noise
        // appears from the next call.
        if (!initialized) {
            initialized = true;
            context.beginOffscreen(true);
            pass.draw(vertexTransformMatrix, vertexBuffer, vertexBufferSize, vertexStride, texturePortMatrix, textureBuffer, textureBufferSize, textureStride);
            context.restoreViewport();
        } else if (isOutput) {
            context.beginOffscreen(true);
            pass.draw(vertexTransformMatrix, vertexBuffer, vertexBufferSize, vertexStride, texturePortMatrix, textureBuffer, textureBufferSize, textureStride);
            context.restoreViewport();
            // bindTargetTexture and the later unbindFramebufferTarget share the transformIndex
            // test, which keeps them paired. True is passed only for orientation 90 or 270.
            if (transformIndex > -1) {
                context.bindTargetTexture(transformIndex, orientation == 90 || orientation == 270);
            }
            context.drawTexture(texture, geometry.vertexBuffer, geometry.textureCoordBuffer, vertexStride, textureStride);
            bindAndDraw();
            context.drawTextureIndexed(texture, geometry.indexBuffer, geometry.indexCount);
            if (transformIndex > -1) {
                context.unbindFramebufferTarget();
            }
        } else {
            // Non-output path: the noise effect is drawn offscreen before the pass is drawn into
            // the target.
            context.beginOffscreen(true);
            context.drawTexture(texture, geometry.vertexBuffer, geometry.textureCoordBuffer, vertexStride, textureStride);
            bindAndDraw();
            context.drawTextureIndexed(texture, geometry.indexBuffer, geometry.indexCount);
            context.restoreViewport();
            if (transformIndex > -1) {
                context.bindTargetTexture(transformIndex, orientation == 90 || orientation == 270);
            }
            pass.draw(vertexTransformMatrix, vertexBuffer, vertexBufferSize, vertexStride, texturePortMatrix, textureBuffer, textureBufferSize, textureStride);
            if (transformIndex > -1) {
                context.unbindFramebufferTarget();
            }
        }
    }

    @Override
    public boolean prepare() {
        // Returns false if the base prepare fails or if any load or lookup throws GlException.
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
        GlUtils.deleteTexture(noiseTexture);
        // Deletes the three overlay handles in one call, starting at index 0.
        GlUtils.deleteTextures(overlayTextures, 0, 3);
        GlUtils.deleteTexture(vignetteTexture);
        GlUtils.deleteTexture(tmapTexture);
    }
}
