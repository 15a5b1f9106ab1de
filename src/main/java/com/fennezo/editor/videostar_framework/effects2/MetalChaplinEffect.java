/*
 * Renders a flickering metal-noise overlay. prepare builds the base program, then loads five theme
 * textures and nine uniform locations. draw combines them with the render pass output. The random
 * noise rotation, opacity and translation are regenerated only when a Throttle built for 10 fps
 * ticks, so the uniforms hold steady between ticks. draw has three paths: the first call renders
 * only the pass offscreen; paused frames render the pass first and the overlay after; playing
 * frames render the overlay offscreen before the pass.
 */
package com.fennezo.editor.videostar_framework.effects2;

import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.assets.ResourceFiles;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlException;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar_framework.gl.MatrixUtils;
import com.fennezo.editor.videostar_framework.gl.TextureWrapMode;
import com.fennezo.editor.videostar_framework.renderer.Throttle;

import java.nio.FloatBuffer;
import java.util.Random;

class MetalChaplinEffect extends FrameEffect {

    private final Random random = new Random();
    /**
     * Rotation about Z by a random whole degree, uploaded as noiseOverlayMatrix.
     */
    private final float[] noiseMatrix = new float[16];
    /**
     * Uploaded as scaleOverlayMatrix; it ends each tick with the orientation angle applied.
     */
    private final float[] scaleMatrix = new float[16];
    /**
     * tempMatrix and rotationMatrix are scratch storage for updateMatrices, and their contents
     * matter only within one tick.
     */
    private final float[] tempMatrix = new float[16];
    private final float[] rotationMatrix = new float[16];
    /**
     * Gates updateMatrices, so new random values appear only when tick() reports true.
     */
    private final Throttle throttle = Throttle.ofFps(10);

    private int translateLocation;
    private int noiseOpacityLocation;
    private int noiseMatrixLocation;
    private int scaleMatrixLocation;

    private int textureTmLocation;
    private int texture0Location;
    private int texture00Location;
    private int texture02Location;
    private int texture03Location;

    MetalChaplinEffect(FrameBufferRenderer context) {
        super(401, context);
    }

    private int noiseTexture;
    private int overlay1Texture;
    private int overlay2Texture;
    private int overlay3Texture;
    private int tmapTexture;
    private float noiseOpacity;
    private float translateValue;

    /**
     * Called between drawTexture and drawTextureIndexed in both later draw paths; it refreshes the
     * random state before uploading.
     */
    private void applyUniforms(boolean isPaused) {
        updateMatrices(isPaused);
        GlUtils.setUniform1f(translateLocation, translateValue);
        GlUtils.setUniform1f(noiseOpacityLocation, noiseOpacity);
        GlUtils.setUniformMatrix4(noiseMatrixLocation, 1, false, noiseMatrix, 0);
        GlUtils.setUniformMatrix4(scaleMatrixLocation, 1, false, scaleMatrix, 0);
        // Uses texture units 2 through 6, and each sampler uniform receives the unit paired with
        // it on its line.
        GlUtils.bindTexture(2, texture0Location, noiseTexture, TextureWrapMode.LINEAR);
        GlUtils.bindTexture(3, texture00Location, overlay1Texture, TextureWrapMode.REPEAT);
        GlUtils.bindTexture(5, texture02Location, overlay2Texture, TextureWrapMode.LINEAR);
        GlUtils.bindTexture(6, texture03Location, overlay3Texture, TextureWrapMode.CLAMP_TO_EDGE);
        GlUtils.bindTexture(4, textureTmLocation, tmapTexture, TextureWrapMode.CLAMP_TO_EDGE);
    }

    private void updateMatrices(boolean isPaused) {
        // Between ticks the previous matrices and values are uploaded again unchanged.
        if (throttle.tick()) {
            MatrixUtils.setIdentity(noiseMatrix);
            MatrixUtils.setIdentity(tempMatrix);
            MatrixUtils.setIdentity(rotationMatrix);

            // nextInt(360) gives 0 to 359 degrees, converted to radians; for example 90 becomes
            // about 1.5708.
            MatrixUtils.setRotationZ((float) (random.nextInt(360) * Math.PI / 180), noiseMatrix);

            // nextFloat() is in [0, 1), so opacity falls in [0, 0.5).
            noiseOpacity = random.nextFloat() / 2;
            // Maps [0, 1) onto [-1, 1); for example 0.25 becomes -0.5.
            translateValue = random.nextFloat() * 2 - 1;

            if (!isPaused) {
                // 1.570795 is approximately pi/2, a quarter turn.
                MatrixUtils.rotate(tempMatrix, rotationMatrix, 1.570795F);
            }

            // Paused frames translate on the first axis with no quarter-turn rotation. Playing
            // frames translate on the second axis between two quarter-turn rotations.
            if (isPaused) {
                MatrixUtils.translate(rotationMatrix, tempMatrix, translateValue, 0);
            } else {
                MatrixUtils.translate(rotationMatrix, tempMatrix, 0, translateValue);
                MatrixUtils.rotate(tempMatrix, scaleMatrix, 1.570795F);
                MatrixUtils.copy(scaleMatrix, tempMatrix);
            }

            // The orientation angle is applied last, so the overlay follows the frame rotation.
            MatrixUtils.rotate(tempMatrix, scaleMatrix, angle.getRadians());
        }
    }

    /**
     * Must follow super.prepare, because every uniform lookup reads texture.program. A GlException
     * from any texture load skips the remaining loads and lookups.
     */
    private void loadResources() throws GlException {
        noiseTexture = ResourceFiles.loadTexture(ResourceFiles.getThemesPath(),
                                             MediaResource.METAL_CHAPLIN_NOISE);
        overlay1Texture = ResourceFiles.loadTexture(ResourceFiles.getThemesPath(),
                                                MediaResource.METAL_CHAPLIN_OVERLAY1);
        overlay2Texture = ResourceFiles.loadTexture(ResourceFiles.getThemesPath(),
                                                MediaResource.METAL_CHAPLIN_OVERLAY2);
        overlay3Texture = ResourceFiles.loadTexture(ResourceFiles.getThemesPath(),
                                                MediaResource.METAL_CHAPLIN_OVERLAY3);
        tmapTexture = ResourceFiles.loadTexture(ResourceFiles.getThemesPath(),
                                            MediaResource.METAL_CHAPLIN_TMAP);

        translateLocation = GlUtils.getUniformLocation(texture.program, "translateValue");
        noiseOpacityLocation = GlUtils.getUniformLocation(texture.program, "noiseOpacity");
        noiseMatrixLocation = GlUtils.getUniformLocation(texture.program, "noiseOverlayMatrix");
        scaleMatrixLocation = GlUtils.getUniformLocation(texture.program, "scaleOverlayMatrix");

        textureTmLocation = GlUtils.getUniformLocation(texture.program, "sTextureTM");
        texture0Location = GlUtils.getUniformLocation(texture.program, "sTexture0");
        texture00Location = GlUtils.getUniformLocation(texture.program, "sTexture00");
        texture02Location = GlUtils.getUniformLocation(texture.program, "sTexture02");
        texture03Location = GlUtils.getUniformLocation(texture.program, "sTexture03");
    }

    @Override
    public void draw(
            float[] modelViewProjectionMatrix,
            FloatBuffer vertices, int vertexOffset, int vertexCount,
            float[] textureTransform,
            FloatBuffer texCoords, int coordsOffset, int texStride,
            boolean isPaused) {

        // First call after a prepare outside PRE_DRAW: only the pass is drawn offscreen, with no
        // overlay.
        if (!initialized) {
            initialized = true;

            context.beginOffscreen(true);

            pass.draw(modelViewProjectionMatrix, vertices, vertexOffset, vertexCount,
                      textureTransform, texCoords, coordsOffset, texStride);

            context.restoreViewport();
        } else if (isPaused) {
            context.beginOffscreen(true);

            pass.draw(modelViewProjectionMatrix, vertices, vertexOffset, vertexCount,
                      textureTransform, texCoords, coordsOffset, texStride);

            context.restoreViewport();

            if (transformIndex > -1) {
                // Orientation 90 or 270 marks the target as rotated for bindTargetTexture.
                boolean isRotated = orientation == 90 || orientation == 270;
                context.bindTargetTexture(transformIndex, isRotated);
            }

            context.drawTexture(texture, geometry.vertexBuffer, geometry.textureCoordBuffer, vertexCount,
                                texStride);

            applyUniforms(isPaused);

            context.drawTextureIndexed(texture, geometry.indexBuffer, geometry.indexCount);

            if (transformIndex > -1) {
                context.unbindFramebufferTarget();
            }
        } else {
            context.beginOffscreen(true);

            context.drawTexture(texture, geometry.vertexBuffer, geometry.textureCoordBuffer, vertexCount,
                                texStride);

            applyUniforms(isPaused);

            context.drawTextureIndexed(texture, geometry.indexBuffer, geometry.indexCount);

            context.restoreViewport();

            if (transformIndex > -1) {
                boolean isRotated = orientation == 90 || orientation == 270;
                context.bindTargetTexture(transformIndex, isRotated);
            }

            pass.draw(modelViewProjectionMatrix, vertices, vertexOffset, vertexCount,
                      textureTransform, texCoords, coordsOffset, texStride);

            if (transformIndex > -1) {
                context.unbindFramebufferTarget();
            }
        }
    }

    /**
     * Returns true only if both the base program and the uniform lookup succeed. A GlException
     * from loadResources yields false.
     */
    @Override
    public boolean prepare() {
        if (super.prepare()) {
            try {
                loadResources();
                return true;
            } catch (GlException ignore) {
            }
        }

        return false;
    }

    @Override
    public void release() {
        // Deletes the program first, then the five textures loaded by loadResources.
        super.release();
        GlUtils.deleteTexture(overlay1Texture);
        GlUtils.deleteTexture(overlay2Texture);
        GlUtils.deleteTexture(overlay3Texture);
        GlUtils.deleteTexture(noiseTexture);
        GlUtils.deleteTexture(tmapTexture);
    }
}
