/*
 * Overlay for a frame sequence whose matrix comes from scaleFactor, the renderer's aspect ratio
 * and scale, offsetX and offsetY, and the orientation angle, in place of the base applyTransform
 * call. The portrait flag is fixed at construction. computeMatrix rebuilds the whole matrix from
 * identities on every draw, so nothing carries over between frames.
 */
package com.fennezo.editor.videostar.effect;

import android.graphics.Rect;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.MatrixUtils;

abstract class OverlayTransformFilter extends FrameSequenceFilter {
    private static final String TAG2 = OverlayTransformFilter.class.getSimpleName();
    protected float offsetX = 0.0f;
    protected float offsetY = 0.0f;
    private final boolean portrait;
    private final float[] translationMatrix = new float[16];
    private final float[] scaleVector = new float[3];
    private final float[] workMatrix = new float[16];

    OverlayTransformFilter(FrameBufferRenderer glContext, int i) {
        super(glContext, i);
        Rect surfaceRect = this.glRenderer.getViewRect();
        // Read once here, so later changes to the view rect do not update it; with the rect at the
        // origin, right < bottom means narrower than tall.
        this.portrait = surfaceRect.right < surfaceRect.bottom;
    }

    @Override
    protected void computeMatrix() {
        float yOffset = 0.0f;
        float aspectRatio = glRenderer.getAspectRatio();
        MatrixUtils.setIdentity(this.transform);
        MatrixUtils.setIdentity(this.translationMatrix);
        MatrixUtils.setIdentity(this.workMatrix);
        // With a renderer transform, a non-portrait surface divides the y scale by aspectRatio and
        // a portrait one multiplies. Without one, a non-landscape orientation divides and a
        // landscape one multiplies. With scaleFactor 1 and aspect 1.5 this gives 0.667 or 1.5; the
        // x scale is always 1 here.
        if (glRenderer.hasTransform()) {
            if (!this.portrait) {
                this.scaleVector[0] = 1.0f;
                this.scaleVector[1] = this.scaleFactor / aspectRatio;
                this.scaleVector[2] = 1.0f;
            } else {
                this.scaleVector[0] = 1.0f;
                this.scaleVector[1] = this.scaleFactor * aspectRatio;
                this.scaleVector[2] = 1.0f;
            }
        } else if (!this.orientation.isLandscape()) {
            this.scaleVector[0] = 1.0f;
            this.scaleVector[1] = this.scaleFactor / aspectRatio;
            this.scaleVector[2] = 1.0f;
        } else {
            this.scaleVector[0] = 1.0f;
            this.scaleVector[1] = this.scaleFactor * aspectRatio;
            this.scaleVector[2] = 1.0f;
        }
        // A positive offset is reduced by the axis scale and a negative one increased by it. Zero
        // stays zero. yOffset holds the y translation, e.g. offsetY 1.0 with y scale 0.5 gives 0.5.
        float xOffset = this.offsetX != 0.0f ? this.offsetX > 0.0f ? this.offsetX - this.scaleVector[0] : this.offsetX + this.scaleVector[0] : 0.0f;
        if (this.offsetY != 0.0f) {
            yOffset = this.offsetY > 0.0f ? this.offsetY - this.scaleVector[1] : this.offsetY + this.scaleVector[1];
        }
        // The offsets are already fixed by this point, so the renderer's scale resizes the overlay
        // without moving it.
        this.scaleVector[0] *= glRenderer.getScaleX();
        this.scaleVector[1] *= glRenderer.getScaleY();
        // Negating both axes turns the overlay half a turn; this happens only without a renderer
        // transform.
        if (!glRenderer.hasTransform() && this.orientation.isInverted() && this.orientation.isLandscape()) {
            this.scaleVector[0] *= -1.0f;
            this.scaleVector[1] = -1.0f * this.scaleVector[1];
        }
        // Combines the translation, the scale and a Z rotation by orientation.getAngleRadians in
        // that call order, using translationMatrix and workMatrix as scratch.
        MatrixUtils.translate(this.translationMatrix, this.transform, xOffset, yOffset);
        MatrixUtils.setScale(this.scaleVector, this.workMatrix);
        MatrixUtils.multiply(this.transform, this.workMatrix, this.translationMatrix);
        MatrixUtils.setRotationZ(this.orientation.getAngleRadians(), this.workMatrix);
        MatrixUtils.multiply(this.translationMatrix, this.workMatrix, this.transform);
    }
}
