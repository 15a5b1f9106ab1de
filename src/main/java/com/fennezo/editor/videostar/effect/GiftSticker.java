/*
 * Plays a one-shot animated gift overlay built from 106 numbered image resources, placed according
 * to the view orientation and the viewport's shape. The constructor works out once whether the
 * viewport is taller than it is wide. computeMatrix reads that flag, together with the base
 * class's orientation and glRenderer, to fill transform. resetFrames passes each frame resource in
 * ascending order, clears looping and takes scaleFactor from the last frame. Because isPortrait is
 * final, a viewport whose shape changes after construction keeps the decision made here.
 */
package com.fennezo.editor.videostar.effect;

import android.graphics.Rect;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.MatrixUtils;
import com.fennezo.editor.videostar.render.Orientation;
import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.assets.ResourceFiles;

class GiftSticker extends OverlayTransformFilter
{
    /**
     * True only when the viewport's right edge is strictly less than its bottom edge, so a square
     * viewport, for example 1080 by 1080, counts as not portrait.
     */
    private final boolean isPortrait;
    /**
     * Sixteen-float scratch matrix used only by computeMatrix, in the branches that translate
     * after building the rotation, so those branches allocate nothing per call.
     */
    private final float[] matrix = new float[16];

    GiftSticker(FrameBufferRenderer glContext)
    {
        // glRenderer is not assigned in this class, so the base constructor must have set it up
        // before the viewport is read below.
        super(glContext, 48);

        Rect size = glRenderer.getViewportRect();
        // Comparing right with bottom compares width with height only while the rect's left and
        // top are zero; computeMatrix reads the result only in its transform branch.
        this.isPortrait = size.right < size.bottom;

        // These assignments run after super, so they replace whatever the base constructor left in
        // offsetY and useBitmaps.
        this.offsetY = -1f;
        this.useBitmaps = true;
    }

    @Override
    protected void resetFrames()
    {
        // One call per frame, in ascending order from 010 to 115 with no gaps; this list is the
        // only source of the count and order, so a new frame belongs at its numeric position, and
        // every resetFrames call repeats all 106 calls.
        this.setCallback(MediaResource.GL_XMAS_GIFT010);
        this.setCallback(MediaResource.GL_XMAS_GIFT011);
        this.setCallback(MediaResource.GL_XMAS_GIFT012);
        this.setCallback(MediaResource.GL_XMAS_GIFT013);
        this.setCallback(MediaResource.GL_XMAS_GIFT014);
        this.setCallback(MediaResource.GL_XMAS_GIFT015);
        this.setCallback(MediaResource.GL_XMAS_GIFT016);
        this.setCallback(MediaResource.GL_XMAS_GIFT017);
        this.setCallback(MediaResource.GL_XMAS_GIFT018);
        this.setCallback(MediaResource.GL_XMAS_GIFT019);
        this.setCallback(MediaResource.GL_XMAS_GIFT020);
        this.setCallback(MediaResource.GL_XMAS_GIFT021);
        this.setCallback(MediaResource.GL_XMAS_GIFT022);
        this.setCallback(MediaResource.GL_XMAS_GIFT023);
        this.setCallback(MediaResource.GL_XMAS_GIFT024);
        this.setCallback(MediaResource.GL_XMAS_GIFT025);
        this.setCallback(MediaResource.GL_XMAS_GIFT026);
        this.setCallback(MediaResource.GL_XMAS_GIFT027);
        this.setCallback(MediaResource.GL_XMAS_GIFT028);
        this.setCallback(MediaResource.GL_XMAS_GIFT029);
        this.setCallback(MediaResource.GL_XMAS_GIFT030);
        this.setCallback(MediaResource.GL_XMAS_GIFT031);
        this.setCallback(MediaResource.GL_XMAS_GIFT032);
        this.setCallback(MediaResource.GL_XMAS_GIFT033);
        this.setCallback(MediaResource.GL_XMAS_GIFT034);
        this.setCallback(MediaResource.GL_XMAS_GIFT035);
        this.setCallback(MediaResource.GL_XMAS_GIFT036);
        this.setCallback(MediaResource.GL_XMAS_GIFT037);
        this.setCallback(MediaResource.GL_XMAS_GIFT038);
        this.setCallback(MediaResource.GL_XMAS_GIFT039);
        this.setCallback(MediaResource.GL_XMAS_GIFT040);
        this.setCallback(MediaResource.GL_XMAS_GIFT041);
        this.setCallback(MediaResource.GL_XMAS_GIFT042);
        this.setCallback(MediaResource.GL_XMAS_GIFT043);
        this.setCallback(MediaResource.GL_XMAS_GIFT044);
        this.setCallback(MediaResource.GL_XMAS_GIFT045);
        this.setCallback(MediaResource.GL_XMAS_GIFT046);
        this.setCallback(MediaResource.GL_XMAS_GIFT047);
        this.setCallback(MediaResource.GL_XMAS_GIFT048);
        this.setCallback(MediaResource.GL_XMAS_GIFT049);
        this.setCallback(MediaResource.GL_XMAS_GIFT050);
        this.setCallback(MediaResource.GL_XMAS_GIFT051);
        this.setCallback(MediaResource.GL_XMAS_GIFT052);
        this.setCallback(MediaResource.GL_XMAS_GIFT053);
        this.setCallback(MediaResource.GL_XMAS_GIFT054);
        this.setCallback(MediaResource.GL_XMAS_GIFT055);
        this.setCallback(MediaResource.GL_XMAS_GIFT056);
        this.setCallback(MediaResource.GL_XMAS_GIFT057);
        this.setCallback(MediaResource.GL_XMAS_GIFT058);
        this.setCallback(MediaResource.GL_XMAS_GIFT059);
        this.setCallback(MediaResource.GL_XMAS_GIFT060);
        this.setCallback(MediaResource.GL_XMAS_GIFT061);
        this.setCallback(MediaResource.GL_XMAS_GIFT062);
        this.setCallback(MediaResource.GL_XMAS_GIFT063);
        this.setCallback(MediaResource.GL_XMAS_GIFT064);
        this.setCallback(MediaResource.GL_XMAS_GIFT065);
        this.setCallback(MediaResource.GL_XMAS_GIFT066);
        this.setCallback(MediaResource.GL_XMAS_GIFT067);
        this.setCallback(MediaResource.GL_XMAS_GIFT068);
        this.setCallback(MediaResource.GL_XMAS_GIFT069);
        this.setCallback(MediaResource.GL_XMAS_GIFT070);
        this.setCallback(MediaResource.GL_XMAS_GIFT071);
        this.setCallback(MediaResource.GL_XMAS_GIFT072);
        this.setCallback(MediaResource.GL_XMAS_GIFT073);
        this.setCallback(MediaResource.GL_XMAS_GIFT074);
        this.setCallback(MediaResource.GL_XMAS_GIFT075);
        this.setCallback(MediaResource.GL_XMAS_GIFT076);
        this.setCallback(MediaResource.GL_XMAS_GIFT077);
        this.setCallback(MediaResource.GL_XMAS_GIFT078);
        this.setCallback(MediaResource.GL_XMAS_GIFT079);
        this.setCallback(MediaResource.GL_XMAS_GIFT080);
        this.setCallback(MediaResource.GL_XMAS_GIFT081);
        this.setCallback(MediaResource.GL_XMAS_GIFT082);
        this.setCallback(MediaResource.GL_XMAS_GIFT083);
        this.setCallback(MediaResource.GL_XMAS_GIFT084);
        this.setCallback(MediaResource.GL_XMAS_GIFT085);
        this.setCallback(MediaResource.GL_XMAS_GIFT086);
        this.setCallback(MediaResource.GL_XMAS_GIFT087);
        this.setCallback(MediaResource.GL_XMAS_GIFT088);
        this.setCallback(MediaResource.GL_XMAS_GIFT089);
        this.setCallback(MediaResource.GL_XMAS_GIFT090);
        this.setCallback(MediaResource.GL_XMAS_GIFT091);
        this.setCallback(MediaResource.GL_XMAS_GIFT092);
        this.setCallback(MediaResource.GL_XMAS_GIFT093);
        this.setCallback(MediaResource.GL_XMAS_GIFT094);
        this.setCallback(MediaResource.GL_XMAS_GIFT095);
        this.setCallback(MediaResource.GL_XMAS_GIFT096);
        this.setCallback(MediaResource.GL_XMAS_GIFT097);
        this.setCallback(MediaResource.GL_XMAS_GIFT098);
        this.setCallback(MediaResource.GL_XMAS_GIFT099);
        this.setCallback(MediaResource.GL_XMAS_GIFT100);
        this.setCallback(MediaResource.GL_XMAS_GIFT101);
        this.setCallback(MediaResource.GL_XMAS_GIFT102);
        this.setCallback(MediaResource.GL_XMAS_GIFT103);
        this.setCallback(MediaResource.GL_XMAS_GIFT104);
        this.setCallback(MediaResource.GL_XMAS_GIFT105);
        this.setCallback(MediaResource.GL_XMAS_GIFT106);
        this.setCallback(MediaResource.GL_XMAS_GIFT107);
        this.setCallback(MediaResource.GL_XMAS_GIFT108);
        this.setCallback(MediaResource.GL_XMAS_GIFT109);
        this.setCallback(MediaResource.GL_XMAS_GIFT110);
        this.setCallback(MediaResource.GL_XMAS_GIFT111);
        this.setCallback(MediaResource.GL_XMAS_GIFT112);
        this.setCallback(MediaResource.GL_XMAS_GIFT113);
        this.setCallback(MediaResource.GL_XMAS_GIFT114);
        this.setCallback(MediaResource.GL_XMAS_GIFT115);

        // Assigned after the frame calls on every reset, so a reset always ends with looping
        // false, whatever it held before.
        looping = false;
        // Only GL_XMAS_GIFT115, the last frame passed, is measured, and it is looked up under the
        // themes path; that one aspect ratio becomes scaleFactor for the whole sequence.
        scaleFactor = ResourceFiles.getAspectRatio(
                ResourceFiles.getThemesPath(),
                MediaResource.GL_XMAS_GIFT115);
    }

    /**
     * Shifts the overlay by 0.7 towards the side that matches the view rotation: portrait views
     * with a transform, and quarter turns without one. Every other case takes the plain overlay
     * matrix.
     */
    @Override
    protected void computeMatrix() {
        // Four outcomes: a transform with a portrait viewport builds into matrix and then shifts
        // by 0.7, a transform with any other viewport writes straight into transform, no transform
        // with a non-landscape orientation also writes straight into transform, and no transform
        // with a landscape orientation builds into matrix and then shifts along x.
        if (glRenderer.hasTransform()) {
            if (isPortrait) {
                glRenderer.applyTransform(1.0f, orientation, matrix);
                if (orientation.isLandscape()) {
                    // Worked example: ANGLE_90 gives dx = 0.7 and the other landscape orientation
                    // gives dx = -0.7, so the two quarter turns shift to opposite sides along x.
                    float dx = orientation == Orientation.ANGLE_90 ? 0.7f : -0.7f;
                    MatrixUtils.translate(matrix, transform, dx, 0.0f);
                } else {
                    // A non-landscape orientation in a portrait viewport shifts along y by 0.7
                    // instead, leaving x at 0.
                    MatrixUtils.translate(matrix, transform, 0.0f, 0.7f);
                }
            } else {
                glRenderer.applyTransform(1.0f, orientation, transform);
            }
        } else if (!orientation.isLandscape()) {
            glRenderer.applyTransform(1.0f, orientation, transform);
        } else {
            glRenderer.applyTransform(1.0f, orientation, matrix);
            // Unlike the transform branch, dx here is +0.7 for every landscape orientation,
            // whether ANGLE_90 or not.
            MatrixUtils.translate(matrix, transform, 0.7f, 0.0f);
        }
    }
}
