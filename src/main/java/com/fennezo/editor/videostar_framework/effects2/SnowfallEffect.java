/*
 * Draws three snow layers that scroll over the frame. prepare builds the base program, then loads
 * three snow textures and a map texture along with their uniform locations. Each layer has its own
 * offset. A Throttle built for 30 fps advances the vertical offsets by per-layer steps, and the
 * offsets feed one overlay matrix per layer. Before each later draw, one of four matrix builders
 * is chosen by the draw mode and by whether the context has a transform. draw then renders only
 * the pass on the first call, the pass then the snow while rewinding, and the snow then the pass
 * otherwise.
 */
package com.fennezo.editor.videostar_framework.effects2;

import android.graphics.Rect;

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

class SnowfallEffect extends FrameEffect {

    private final Random random = new Random();
    /**
     * Horizontal offset per layer. initOffsets sets it once: nextInt(2) is 0 or 1, so the offset
     * is -1 or 0.
     */
    private final float[] offsetX = new float[3];
    /**
     * Vertical offset per layer. It starts at -1 and grows by step on each tick without being
     * reset; the REPEAT wrap on the snow textures lets it pass the texture range.
     */
    private final float[] offsetY = new float[3];
    /**
     * Per-layer vertical advance, each half the one before: after 10 ticks layer 0 has moved 1.44
     * and layer 2 has moved 0.36.
     */
    private final float[] step = { 0.144f, 0.072f, 0.036f };
    /**
     * transform, scratch and flipped are working matrices shared by the four builders. Each
     * builder overwrites them, so they carry nothing between frames.
     */
    private final float[] transform = new float[16];
    private final float[] scratch = new float[16];
    private final float[] flipped = new float[16];

    /**
     * A Throttle built for 30 fps that gates advanceOffsets.
     */
    private final Throttle pool = Throttle.ofFps(30);

    private int snow1Texture;
    private int snow2Texture;
    private int snow3Texture;
    private int christmasTexture;
    private int texture1Location;
    private int texture2Location;
    private int texture3Location;
    private int textureTmLocation;

    private int[] overlayMatrixLocations = new int[3];
    /**
     * One matrix per layer, matched by index to overlayMatrixLocations and uploaded in
     * applyUniforms.
     */
    private final float[][] snowMatrices = new float[3][16];

    SnowfallEffect(FrameBufferRenderer context) {
        super(408, context);
        // Offsets are seeded once per instance, not in prepare, so preparing again keeps the
        // current snow position.
        initOffsets();
    }

    /**
     * Loads the four textures and looks up seven uniform locations. It must follow super.prepare,
     * because the lookups read texture.program.
     */
    private void bindUniforms() throws GlException {
        snow1Texture = ResourceFiles.loadTexture(ResourceFiles.getThemesPath(), MediaResource.GL_SNOWFALL1);
        snow2Texture = ResourceFiles.loadTexture(ResourceFiles.getThemesPath(), MediaResource.GL_SNOWFALL2);
        snow3Texture = ResourceFiles.loadTexture(ResourceFiles.getThemesPath(), MediaResource.GL_SNOWFALL3);
        christmasTexture = ResourceFiles.loadTexture(ResourceFiles.getThemesPath(), MediaResource.GL_CHRISTMAS_TMAP);
        textureTmLocation = GlUtils.getUniformLocation(texture.program, "sTextureTM");

        texture1Location = GlUtils.getUniformLocation(texture.program, "sTexture1");
        texture2Location = GlUtils.getUniformLocation(texture.program, "sTexture2");
        texture3Location = GlUtils.getUniformLocation(texture.program, "sTexture3");

        overlayMatrixLocations[0] = GlUtils.getUniformLocation(texture.program, "uOverlayMatrix1");
        overlayMatrixLocations[1] = GlUtils.getUniformLocation(texture.program, "uOverlayMatrix2");
        overlayMatrixLocations[2] = GlUtils.getUniformLocation(texture.program, "uOverlayMatrix3");
    }

    /**
     * The layer matrices were built before this call, so an offset advance made here appears only
     * in the next frame's matrices.
     */
    private void applyUniforms() {
        stepSnow();

        // Units 2 to 4 repeat so the scrolling layers tile; the map on unit 5 clamps to its edge.
        GlUtils.bindTexture(2, texture1Location, snow1Texture, TextureWrapMode.REPEAT);
        GlUtils.bindTexture(3, texture2Location, snow2Texture, TextureWrapMode.REPEAT);
        GlUtils.bindTexture(4, texture3Location, snow3Texture, TextureWrapMode.REPEAT);
        GlUtils.bindTexture(5, textureTmLocation, christmasTexture, TextureWrapMode.CLAMP_TO_EDGE);

        for (int i = 0; i < overlayMatrixLocations.length; i++) {
            GlUtils.setUniformMatrix4(overlayMatrixLocations[i], 1, false, snowMatrices[i], 0);
        }
    }

    private void initOffsets() {
        for (int i = 0; i < 3; i++) {
            offsetY[i] = -1;
            offsetX[i] = random.nextInt(2) - 1;
        }
    }

    private void stepSnow() {
        if (pool.tick()) {
            advanceOffsets();
        }
    }

    private void updateTransform() {
        // Used on the rewinding path: the square builder runs when the context reports a
        // transform, otherwise the general builder.
        if (context.hasTransform()) {
            computeSquareTransform();
        } else {
            computeTransform();
        }
    }

    /**
     * Scales one axis by 0.5 and the other by 0.5/aspect, with the axis chosen by isFlippedX. For
     * example, aspect 2 without an X flip gives (0.25, 0.5). Each layer then translates by its
     * negated offsets times the context scale, with the X and Y scale factors swapped when not
     * flipped in X, and rotates by the orientation angle.
     */
    private void computeTransform() {
        MatrixUtils.setIdentity(transform);
        if (angle.isFlippedX()) {
            MatrixUtils.scale(transform, scratch, 0.5f, 0.5f / context.getAspectRatio());
        } else {
            MatrixUtils.scale(transform, scratch, 0.5f / context.getAspectRatio(), 0.5f);
        }
        // Each layer restarts from the scaled matrix held in scratch, so the layers' translations
        // do not accumulate.
        for (int i = 0; i < 3; i++) {
            if (angle.isFlippedX()) {
                MatrixUtils.translate(scratch, transform,
                                      -offsetX[i] * context.getScaleX(),
                                      -offsetY[i] * context.getScaleY());
            } else {
                MatrixUtils.translate(scratch, transform,
                                      -offsetX[i] * context.getScaleY(),
                                      -offsetY[i] * context.getScaleX());
            }
            MatrixUtils.rotate(transform, flipped, angle.getRadians());
            MatrixUtils.copy(flipped, snowMatrices[i]);
        }
    }

    /**
     * Used when the context has a transform. The wide-or-tall test on the view rect picks which
     * axis gets 0.5/aspect, and layers translate by negated offsets with no rotation. For example,
     * a 1920x1080 rect with aspect 1.5 gives scale (0.5, 0.333, 1).
     */
    private void computeSquareTransform() {
        MatrixUtils.setIdentity(transform);

        Rect viewRect = context.getViewRect();
        float[] aspectRatio = viewRect.width() > viewRect.height()
                           ? new float[] { 0.5f, 0.5f/context.getAspectRatio(), 1 }
                           : new float[] { 0.5f/context.getAspectRatio(), 0.5f, 1 };

        MatrixUtils.setScale(aspectRatio, scratch);
        for (int i = 0; i < 3; i++) {
            MatrixUtils.translate(scratch, transform, -offsetX[i], -offsetY[i]);
            MatrixUtils.copy(transform, snowMatrices[i]);
        }
    }

    private void updateFlippedTransform() {
        // Used on the normal playback path, with the same branch test as updateTransform.
        if (context.hasTransform()) {
            computeFlippedSquareTransform();
        } else {
            computeFlippedTransform();
        }
    }

    /**
     * Same as computeTransform, except that the final rotation subtracts about pi, turning every
     * layer a further half turn.
     */
    private void computeFlippedTransform() {
        MatrixUtils.setIdentity(flipped);
        if (angle.isFlippedX()) {
            MatrixUtils.scale(flipped, scratch, 0.5f, 0.5f / context.getAspectRatio());
        } else {
            MatrixUtils.scale(flipped, scratch, 0.5f / context.getAspectRatio(), 0.5f);
        }
        for (int i = 0; i < 3; i++) {
            if (angle.isFlippedX()) {
                MatrixUtils.translate(scratch, transform,
                                      -offsetX[i] * context.getScaleX(),
                                      -offsetY[i] * context.getScaleY());
            } else {
                MatrixUtils.translate(scratch, transform,
                                      -offsetX[i] * context.getScaleY(),
                                      -offsetY[i] * context.getScaleX());
            }
            MatrixUtils.rotate(transform, flipped, angle.getRadians() - 3.14159F);
            MatrixUtils.copy(flipped, snowMatrices[i]);
        }
    }

    /**
     * Square variant for playback: offsets are added rather than negated. For quarter-turn
     * orientations, each layer matrix is also rotated by the angle through transform.
     */
    private void computeFlippedSquareTransform() {
        MatrixUtils.setIdentity(transform);

        Rect viewRect = context.getViewRect();
        float[] aspectRatio = viewRect.width() > viewRect.height()
                ? new float[]{0.5f, 0.5f / context.getAspectRatio(), 1}
                : new float[]{0.5f / context.getAspectRatio(), 0.5f, 1};

        MatrixUtils.setScale(aspectRatio, scratch);
        for (int i = 0; i < 3; i++) {
            MatrixUtils.translate(scratch, transform, offsetX[i], offsetY[i]);
            MatrixUtils.copy(transform, snowMatrices[i]);

            if (angle.isQuarterTurn()) {
                MatrixUtils.rotate(snowMatrices[i], transform, angle.getRadians());
                MatrixUtils.copy(transform, snowMatrices[i]);
            }
        }
    }

    private void advanceOffsets() {
        for (int i = 0; i < 3; i++) {
            offsetY[i] += step[i];
        }
    }

    @Override
    public void draw(
            float[] mvpMatrix,
            FloatBuffer vertices, int vertexOffset, int vertexCount,
            float[] textureTransform,
            FloatBuffer texCoords, int texOffset, int texStride,
            boolean isRewinding) {

        // First call after a prepare outside PRE_DRAW: only the pass is rendered offscreen, and
        // snow starts on the next frame.
        if (!initialized) {
            initialized = true;

            context.beginOffscreen(true);

            pass.draw(mvpMatrix, vertices, vertexOffset, vertexCount,
                      textureTransform, texCoords, texOffset, texStride);

            context.restoreViewport();

        } else if (isRewinding) {
            updateTransform();

            context.beginOffscreen(true);

            pass.draw(mvpMatrix, vertices, vertexOffset, vertexCount,
                      textureTransform, texCoords, texOffset, texStride);

            context.restoreViewport();

            if (transformIndex > -1) {
                // 90 or 270 degrees marks the bound target as rotated.
                boolean swap = (orientation == 90) || (orientation == 270);
                context.bindTargetTexture(transformIndex, swap);
            }

            context.drawTexture(texture, geometry.vertexBuffer, geometry.textureCoordBuffer, vertexCount,
                                texStride);

            applyUniforms();

            context.drawTextureIndexed(texture, geometry.indexBuffer, geometry.indexCount);

            if (transformIndex > -1) {
                context.unbindFramebufferTarget();
            }
        } else {
            updateFlippedTransform();

            context.beginOffscreen(true);

            context.drawTexture(texture, geometry.vertexBuffer, geometry.textureCoordBuffer, vertexCount,
                                texStride);

            applyUniforms();

            context.drawTextureIndexed(texture, geometry.indexBuffer, geometry.indexCount);

            context.restoreViewport();

            if (transformIndex > -1) {
                boolean swap = (orientation == 90) || (orientation == 270);
                context.bindTargetTexture(transformIndex, swap);
            }

            pass.draw(mvpMatrix, vertices, vertexOffset, vertexCount,
                      textureTransform, texCoords, texOffset, texStride);

            if (transformIndex > -1) {
                context.unbindFramebufferTarget();
            }
        }
    }

    @Override
    public boolean prepare() {
        // Returns true only when the base program and every texture load and lookup in
        // bindUniforms succeed; a GlException from bindUniforms yields false.
        if (super.prepare()) {
            try {
                bindUniforms();
                return true;
            } catch (GlException ignore) {
            }
        }

        return false;
    }

    @Override
    public void release() {
        // Deletes the program first, then the four textures from bindUniforms. The offsets are
        // left unchanged.
        super.release();
        GlUtils.deleteTexture(snow1Texture);
        GlUtils.deleteTexture(snow2Texture);
        GlUtils.deleteTexture(snow3Texture);
        GlUtils.deleteTexture(christmasTexture);
    }
}
