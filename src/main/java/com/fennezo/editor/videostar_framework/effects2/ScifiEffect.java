/*
 * Draws a sci-fi frame effect: a full-frame overlay, a wheel or hexagon overlay chosen by
 * angle.isQuarterTurn(), and a texture map, all on the inherited texture program. prepare loads
 * the four textures and uniform locations, and release deletes them. On each draw call angle3
 * advances and one of three paths runs. Every compute method shares the three scratch matrices and
 * the reversed flag and rebuilds them from identity. Whatever matrix was computed last is the one
 * drawOverlays uploads.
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

class ScifiEffect extends FrameEffect{

    /**
     * These scratch matrices are shared by every compute method and by drawOverlays. resultMatrix
     * is the overlay-3 matrix that drawOverlays uploads, so a compute call must come before it.
     */
    private final float[] resultMatrix = new float[16];
    private final float[] modelMatrix = new float[16];
    private final float[] viewMatrix = new float[16];

    /**
     * These are GL handles set by loadHandles and deleted in release. wheelTexture and
     * hexagonTexture both feed sTexture3, and only one of them is bound per draw.
     */
    private int overlayTexture; // texture0
    private int wheelTexture; // texture 3
    private int hexagonTexture; // texture 3
    private int tmapTexture; // texture TM

    private int texture0Location;
    private int texture3Location;
    private int textureTmLocation;

    private int overlay1MatrixLocation;
    private int overlay3MatrixLocation;

    /**
     * Spin angle of the wheel in radians. advanceAngle grows it, and it shifts by about pi
     * whenever computeForwardMatrix and computeMatrix alternate.
     */
    private float angle3 = 0f;
    /**
     * A value of -1 means no tick has been timed yet, so the first tick adds zero rather than the
     * whole epoch.
     */
    private long lastTimeMillis = -1;
    /**
     * True after computeForwardMatrix has taken pi - 0.1 off angle3. computeMatrix then adds pi +
     * 0.1 and clears the flag. One round trip nets +0.2 rad, e.g. 1.0 goes to -2.04159 and then to
     * 1.2.
     */
    private boolean reversed = false;
    private final Throttle frameTimer = Throttle.ofFps(30);

    private final float[] identityMatrix = new float[16];

    ScifiEffect(FrameBufferRenderer context) {
        super(406, context);

        MatrixUtils.setIdentity(identityMatrix);
    }

    /**
     * Writes matrix times a Z rotation into out. out must be a different array from matrix,
     * because it is reset to identity first.
     */
    public static void rotateMatrix(float[] matrix, float[] out, float radians) {
        MatrixUtils.setIdentity(out);
        float[] rotMatrix = new float[16];
        MatrixUtils.setRotationZ(radians, rotMatrix);
        MatrixUtils.multiply(matrix, rotMatrix, out);
    }

    /**
     * The offsets are negated, so translateMatrix(m, out, 0.7f, -0.5f) moves by (-0.7, 0.5).
     */
    public static void translateMatrix(float[] matrix, float[] out, float x, float y) {
        float[] modelMatrix = new float[16];
        MatrixUtils.setIdentity(modelMatrix);

        float[] aTranslateVector = new float[3];
        aTranslateVector[0] = -x;
        aTranslateVector[1] = -y;
        aTranslateVector[2] = 0;
        MatrixUtils.setTranslation(aTranslateVector, modelMatrix);
        MatrixUtils.multiply(matrix, modelMatrix, out);
    }

    /**
     * The wheel and hexagon load flipped. Any GlException passes up to prepare, which then returns
     * false.
     */
    private void loadHandles() throws GlException {
        overlayTexture = ResourceFiles.loadTexture(ResourceFiles.getThemesPath(), MediaResource.SCIFI_OVERLAY);
        wheelTexture = ResourceFiles.loadFlippedTexture(ResourceFiles.getThemesPath(), MediaResource.SCIFI_WHEEL);
        hexagonTexture = ResourceFiles.loadFlippedTexture(ResourceFiles.getThemesPath(), MediaResource.SCIFI_HEXAGON);
        tmapTexture = ResourceFiles.loadTexture(ResourceFiles.getThemesPath(), MediaResource.SCIFI_TMAP);

        textureTmLocation = GlUtils.getUniformLocation(texture.program, "sTextureTM");
        texture0Location = GlUtils.getUniformLocation(texture.program, "sTexture0");
        texture3Location = GlUtils.getUniformLocation(texture.program, "sTexture3");
        overlay3MatrixLocation = GlUtils.getUniformLocation(texture.program, "uOverlay3TextureMatrix");
        overlay1MatrixLocation = GlUtils.getUniformLocation(texture.program, "uOverlay1TextureMatrix");
    }

    private void drawOverlays() {
        // Texture units 2, 5 and 6 carry the overlay, the wheel or hexagon, and the texture map.
        GlUtils.bindTexture(2, texture0Location, overlayTexture, TextureWrapMode.LINEAR);
        if (angle.isQuarterTurn()) {
            GlUtils.bindTexture(5, texture3Location, wheelTexture, TextureWrapMode.CLAMP_TO_EDGE);
        } else {
            GlUtils.bindTexture(5, texture3Location, hexagonTexture, TextureWrapMode.CLAMP_TO_EDGE);
        }
        GlUtils.bindTexture(6, textureTmLocation, tmapTexture, TextureWrapMode.CLAMP_TO_EDGE);
        // Must run before modelMatrix and viewMatrix are reused below, since it uploads what the
        // last compute call left in resultMatrix.
        GlUtils.setUniformMatrix4(overlay3MatrixLocation, 1, false, resultMatrix, 0);

        // The overlay-1 matrix squeezes the height to 0.7, or to 0.5 on a quarter turn, then
        // rotates by the frame angle.
        MatrixUtils.setIdentity(modelMatrix);
        MatrixUtils.setIdentity(viewMatrix);
        float[] scaleVector = {1f, 0.7f, 1f};
        if (angle.isQuarterTurn()) {
            scaleVector = new float[]{1f, 0.5f, 1f};
        }
        MatrixUtils.setScale(scaleVector, modelMatrix);
        rotateMatrix(modelMatrix, viewMatrix, angle.getRadians());
        GlUtils.setUniformMatrix4(overlay1MatrixLocation, 1, false, viewMatrix, 0);
    }

    private void updateAnimation() {
        advanceAngle();
    }

    private void advanceAngle() {
        if (frameTimer.tick()) {
            if (lastTimeMillis == -1) {
                lastTimeMillis = System.currentTimeMillis();
            }
            // Adds 0.1 rad for every 33 ms elapsed, e.g. 66 ms since the last tick adds 0.2 rad.
            angle3 += 0.1f * (System.currentTimeMillis() - lastTimeMillis) / 33f;
            lastTimeMillis = System.currentTimeMillis();
        }
    }

    /**
     * Used on the trigger path of draw. It first undoes any pi shift left by computeForwardMatrix,
     * then picks the layout based on the view rect when the context has a transform and the layout
     * based on the angle otherwise.
     */
    private float[] computeMatrix() {
        MatrixUtils.setIdentity(viewMatrix);
        MatrixUtils.setIdentity(modelMatrix);

        if (reversed) {
            reversed = false;
            angle3 = angle3 + 3.14159f + 0.1f;
        }

        if (context.hasTransform()) {
            computeSizedMatrix();
        } else {
            computeSimpleMatrix();
        }

        return resultMatrix;
    }

    /**
     * Only the quarter-turn branch rotates by angle3, so the wheel spins only there. Both branches
     * put the aspect ratio on the long axis.
     */
    private void computeSimpleMatrix() {
        if (angle.isQuarterTurn()) {
            rotateMatrix(modelMatrix, viewMatrix, angle3);
            MatrixUtils.setScale(new float[]{context.getAspectRatio() * 3.7f, 3.7f, 1}, modelMatrix);
            MatrixUtils.multiply(viewMatrix, modelMatrix, resultMatrix);
            translateMatrix(resultMatrix, modelMatrix, 0.7f, -0.5f);
        } else {
            MatrixUtils.setScale(new float[]{3.7f, context.getAspectRatio() * 3.7f, 1}, modelMatrix);
            MatrixUtils.multiply(viewMatrix, modelMatrix, resultMatrix);
            translateMatrix(resultMatrix, modelMatrix, 0.5f, -0.7f);
        }

        rotateMatrix(modelMatrix, resultMatrix, angle.getRadians());
    }

    /**
     * Picks the axes by whether the view rect is wider than it is tall, and applies neither angle3
     * nor the frame angle. The translated matrix sits in modelMatrix before the final copy.
     */
    private void computeSizedMatrix() {
        MatrixUtils.setIdentity(viewMatrix);
        MatrixUtils.setIdentity(modelMatrix);
        final Rect viewRect = context.getViewRect();
        if (viewRect.width() > viewRect.height()) {
            MatrixUtils.setScale(new float[]{context.getAspectRatio() * 3.7f, 3.7f, 1}, modelMatrix);
            MatrixUtils.multiply(viewMatrix, modelMatrix, resultMatrix);
            translateMatrix(resultMatrix, modelMatrix, 0.7f, -0.5f);
        } else {
            MatrixUtils.setScale(new float[]{3.7f, context.getAspectRatio() * 3.7f, 1}, modelMatrix);
            MatrixUtils.multiply(viewMatrix, modelMatrix, resultMatrix);
            translateMatrix(resultMatrix, modelMatrix, 0.5f, -0.7f);
        }
        MatrixUtils.copy(modelMatrix, resultMatrix);
    }

    /**
     * Used on the non-trigger path of draw. Both layouts it can choose negate the x scale.
     */
    private float[] computeAdjustedMatrix() {
        if (context.hasTransform()) {
            return computeReversedMatrix();
        } else {
            return computeForwardMatrix();
        }
    }

    /**
     * The first call after computeMatrix shifts angle3 by -(pi - 0.1) and sets reversed, so the
     * shift happens once per switch.
     */
    private float[] computeForwardMatrix() {
        MatrixUtils.setIdentity(viewMatrix);
        MatrixUtils.setIdentity(modelMatrix);

        if (!reversed) {
            angle3 = angle3 - 3.14159f + 0.1f;
            reversed = true;
        }

        float translateX = 0;
        float translateY = 0;

        if (angle.isQuarterTurn()) {
            rotateMatrix(modelMatrix, viewMatrix, angle3);
            // e.g. aspect 1, getScaleX() 2 gives x scale -7.4 and translateX 1.4.
            float[] scaleVector = {context.getAspectRatio() * -3.7f, 3.7f, 1};
            scaleVector[0] *= context.getScaleX();
            scaleVector[1] *= context.getScaleY();
            MatrixUtils.setScale(scaleVector, modelMatrix);
            translateX = 0.7f * context.getScaleX();
            translateY = 0.5f * context.getScaleY();
        } else {
            // Off a quarter turn it rotates by a fixed -pi instead of angle3, and scaleX and
            // scaleY swap roles in both the scale and the offsets.
            rotateMatrix(modelMatrix, viewMatrix, -3.14159f);
            float[] scaleVector = {-3.7f, 3.7f * context.getAspectRatio(), 1};
            scaleVector[0] *= context.getScaleY();
            scaleVector[1] *= context.getScaleX();
            MatrixUtils.setScale(scaleVector, modelMatrix);
            translateX = 0.5f * context.getScaleY();
            translateY = 0.7f * context.getScaleX();
        }

        MatrixUtils.multiply(viewMatrix, modelMatrix, resultMatrix);
        translateMatrix(resultMatrix, modelMatrix, translateX, translateY);
        rotateMatrix(modelMatrix, resultMatrix, angle.getRadians());
        return resultMatrix;
    }

    /**
     * Differs from computeSizedMatrix by a fixed -pi rotation, a negated x scale and positive
     * offsets. It leaves angle3 and reversed untouched.
     */
    private float[] computeReversedMatrix() {
        MatrixUtils.setIdentity(viewMatrix);
        MatrixUtils.setIdentity(modelMatrix);
        rotateMatrix(modelMatrix, viewMatrix, -3.14159f);

        final Rect viewRect = context.getViewRect();
        if (viewRect.width() > viewRect.height()) {
            MatrixUtils.setScale(new float[]{context.getAspectRatio() * -3.7f, 3.7f, 1}, modelMatrix);
            MatrixUtils.multiply(viewMatrix, modelMatrix, resultMatrix);
            translateMatrix(resultMatrix, modelMatrix, 0.7f, 0.5f);
        } else {
            MatrixUtils.setScale(new float[]{-3.7f, context.getAspectRatio() * 3.7f, 1}, modelMatrix);
            MatrixUtils.multiply(viewMatrix, modelMatrix, resultMatrix);
            translateMatrix(resultMatrix, modelMatrix, 0.5f, 0.7f);
        }

        MatrixUtils.copy(modelMatrix, resultMatrix);
        return resultMatrix;
    }


    /**
     * Advances angle3, then branches. The first call only runs pass into the offscreen target. A
     * trigger call runs pass offscreen and then draws the overlaid texture. Any other call draws
     * the overlaid texture offscreen and then runs pass. Target binding is skipped when
     * transformIndex is -1.
     */
    @Override
    public void draw(float[] vpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex,
                              int vertexStride, float[] texMatrix, FloatBuffer texBuffer,
                              int texCoordsPerVertex, int texStride, boolean trigger) {

        advanceAngle();

        // Because of this flag, the overlays are first drawn on the second call.
        if (!initialized) {
            initialized = true;
            context.beginOffscreen(true);
            pass.draw(vpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texMatrix, texBuffer,
                    texCoordsPerVertex, texStride);
            context.restoreViewport();
        } else if (trigger) {
            computeMatrix();
            context.beginOffscreen(true);
            pass.draw(vpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texMatrix, texBuffer,
                    texCoordsPerVertex, texStride);
            context.restoreViewport();

            if (transformIndex > -1) {
                // The flag passed here is true only for the sideways orientations, 90 and 270.
                context.bindTargetTexture(transformIndex, orientation == 90 || orientation == 270);
            }
            context.drawTexture(texture, geometry.vertexBuffer, geometry.textureCoordBuffer, vertexStride, texStride);
            // Placed between drawTexture and drawTextureIndexed so its textures and matrices are
            // bound when the indexed draw runs.
            drawOverlays();
            context.drawTextureIndexed(texture, geometry.indexBuffer, geometry.indexCount);
            if (transformIndex > -1) {
                context.unbindFramebufferTarget();
            }
        } else {
            // The return value is dropped, because drawOverlays reads resultMatrix directly.
            computeAdjustedMatrix();
            context.beginOffscreen(true);
            context.drawTexture(texture, geometry.vertexBuffer, geometry.textureCoordBuffer, vertexStride, texStride);
            drawOverlays();
            context.drawTextureIndexed(texture, geometry.indexBuffer, geometry.indexCount);
            context.restoreViewport();

            if (transformIndex > -1) {
                context.bindTargetTexture(transformIndex, orientation == 90 || orientation == 270);
            }
            pass.draw(vpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texMatrix, texBuffer,
                    texCoordsPerVertex, texStride);
            if (transformIndex > -1) {
                context.unbindFramebufferTarget();
            }
        }
    }

    /**
     * Returns true only if the base prepare succeeds and loadHandles throws nothing. A GlException
     * becomes false.
     */
    @Override
    public boolean prepare() {
        if (super.prepare()) {
            try {
                loadHandles();
                updateAnimation();
                return true;
            } catch (GlException ignored) {}
        }

        return false;
    }

    @Override
    public void release() {
        super.release();
        GlUtils.deleteTexture(overlayTexture);
        GlUtils.deleteTexture(wheelTexture);
        GlUtils.deleteTexture(hexagonTexture);
        GlUtils.deleteTexture(tmapTexture);
    }
}
