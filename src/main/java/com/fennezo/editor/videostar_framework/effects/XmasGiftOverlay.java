/*
 * Plays a fixed run of GL_XMAS_GIFT frames through FrameSequenceFilter and positions it with its
 * own setupMatrix. The constructor records once whether the view rect's right edge is less than
 * its bottom edge. loadFrames registers the frames, disables looping and sets zoom from the last
 * frame's aspect ratio. setupMatrix combines that flag, glHelper.hasTransform and the current
 * orientation to fill mvpMatrix10, in some branches through a scratch matrix plus a 0.7
 * translation.
 */
package com.fennezo.editor.videostar_framework.effects;

import static com.fennezo.editor.videostar_framework.assets.MediaResource.*;

import android.graphics.Rect;

import com.fennezo.editor.videostar_framework.assets.ResourceFiles;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.MatrixUtils;
import com.fennezo.editor.videostar_framework.renderer.Orientation;

/**
 * Frame sequence overlay whose placement depends on view orientation and the current orientation.
 */
class XmasGiftOverlay extends FrameSequenceFilter {

    /**
     * Fixed at construction from the view rect. Because it is final, a later change of view size
     * does not move setupMatrix between its portrait and landscape branches.
     */
    private final boolean isPortrait;
    /**
     * Scratch 16-float buffer for the branches that add an offset: applyTransform writes there
     * first, then translate receives it together with mvpMatrix10. It is reused on every call
     * rather than allocated per frame.
     */
    private final float[] matrix = new float[16];

    XmasGiftOverlay(FrameBufferRenderer renderer) {
        // 48 is passed to FrameSequenceFilter unchanged, in the slot where HeartsOverlay passes
        // 45.
        super(renderer, 48);
        Rect rect = glHelper.getViewRect();
        // Compares edges, not width and height. For a rect at 0,0 this means width below height:
        // right 1080 and bottom 1920 give true, while a square rect gives false.
        isPortrait = rect.right < rect.bottom;
    }

    @Override
    protected void loadFrames() {
        // Numbering starts at 010, not 001, and runs to 115, so 106 frames are registered in the
        // order of these calls.
        setListener(GL_XMAS_GIFT010);
        setListener(GL_XMAS_GIFT011);
        setListener(GL_XMAS_GIFT012);
        setListener(GL_XMAS_GIFT013);
        setListener(GL_XMAS_GIFT014);
        setListener(GL_XMAS_GIFT015);
        setListener(GL_XMAS_GIFT016);
        setListener(GL_XMAS_GIFT017);
        setListener(GL_XMAS_GIFT018);
        setListener(GL_XMAS_GIFT019);
        setListener(GL_XMAS_GIFT020);
        setListener(GL_XMAS_GIFT021);
        setListener(GL_XMAS_GIFT022);
        setListener(GL_XMAS_GIFT023);
        setListener(GL_XMAS_GIFT024);
        setListener(GL_XMAS_GIFT025);
        setListener(GL_XMAS_GIFT026);
        setListener(GL_XMAS_GIFT027);
        setListener(GL_XMAS_GIFT028);
        setListener(GL_XMAS_GIFT029);
        setListener(GL_XMAS_GIFT030);
        setListener(GL_XMAS_GIFT031);
        setListener(GL_XMAS_GIFT032);
        setListener(GL_XMAS_GIFT033);
        setListener(GL_XMAS_GIFT034);
        setListener(GL_XMAS_GIFT035);
        setListener(GL_XMAS_GIFT036);
        setListener(GL_XMAS_GIFT037);
        setListener(GL_XMAS_GIFT038);
        setListener(GL_XMAS_GIFT039);
        setListener(GL_XMAS_GIFT040);
        setListener(GL_XMAS_GIFT041);
        setListener(GL_XMAS_GIFT042);
        setListener(GL_XMAS_GIFT043);
        setListener(GL_XMAS_GIFT044);
        setListener(GL_XMAS_GIFT045);
        setListener(GL_XMAS_GIFT046);
        setListener(GL_XMAS_GIFT047);
        setListener(GL_XMAS_GIFT048);
        setListener(GL_XMAS_GIFT049);
        setListener(GL_XMAS_GIFT050);
        setListener(GL_XMAS_GIFT051);
        setListener(GL_XMAS_GIFT052);
        setListener(GL_XMAS_GIFT053);
        setListener(GL_XMAS_GIFT054);
        setListener(GL_XMAS_GIFT055);
        setListener(GL_XMAS_GIFT056);
        setListener(GL_XMAS_GIFT057);
        setListener(GL_XMAS_GIFT058);
        setListener(GL_XMAS_GIFT059);
        setListener(GL_XMAS_GIFT060);
        setListener(GL_XMAS_GIFT061);
        setListener(GL_XMAS_GIFT062);
        setListener(GL_XMAS_GIFT063);
        setListener(GL_XMAS_GIFT064);
        setListener(GL_XMAS_GIFT065);
        setListener(GL_XMAS_GIFT066);
        setListener(GL_XMAS_GIFT067);
        setListener(GL_XMAS_GIFT068);
        setListener(GL_XMAS_GIFT069);
        setListener(GL_XMAS_GIFT070);
        setListener(GL_XMAS_GIFT071);
        setListener(GL_XMAS_GIFT072);
        setListener(GL_XMAS_GIFT073);
        setListener(GL_XMAS_GIFT074);
        setListener(GL_XMAS_GIFT075);
        setListener(GL_XMAS_GIFT076);
        setListener(GL_XMAS_GIFT077);
        setListener(GL_XMAS_GIFT078);
        setListener(GL_XMAS_GIFT079);
        setListener(GL_XMAS_GIFT080);
        setListener(GL_XMAS_GIFT081);
        setListener(GL_XMAS_GIFT082);
        setListener(GL_XMAS_GIFT083);
        setListener(GL_XMAS_GIFT084);
        setListener(GL_XMAS_GIFT085);
        setListener(GL_XMAS_GIFT086);
        setListener(GL_XMAS_GIFT087);
        setListener(GL_XMAS_GIFT088);
        setListener(GL_XMAS_GIFT089);
        setListener(GL_XMAS_GIFT090);
        setListener(GL_XMAS_GIFT091);
        setListener(GL_XMAS_GIFT092);
        setListener(GL_XMAS_GIFT093);
        setListener(GL_XMAS_GIFT094);
        setListener(GL_XMAS_GIFT095);
        setListener(GL_XMAS_GIFT096);
        setListener(GL_XMAS_GIFT097);
        setListener(GL_XMAS_GIFT098);
        setListener(GL_XMAS_GIFT099);
        setListener(GL_XMAS_GIFT100);
        setListener(GL_XMAS_GIFT101);
        setListener(GL_XMAS_GIFT102);
        setListener(GL_XMAS_GIFT103);
        setListener(GL_XMAS_GIFT104);
        setListener(GL_XMAS_GIFT105);
        setListener(GL_XMAS_GIFT106);
        setListener(GL_XMAS_GIFT107);
        setListener(GL_XMAS_GIFT108);
        setListener(GL_XMAS_GIFT109);
        setListener(GL_XMAS_GIFT110);
        setListener(GL_XMAS_GIFT111);
        setListener(GL_XMAS_GIFT112);
        setListener(GL_XMAS_GIFT113);
        setListener(GL_XMAS_GIFT114);
        setListener(GL_XMAS_GIFT115);
        loop = false;
        // zoom reads the aspect ratio of GL_XMAS_GIFT115, the last registered frame. Trimming the
        // tail of the list would leave this lookup on a frame that is no longer registered.
        zoom = ResourceFiles.getAspectRatio(ResourceFiles.getThemesPath(), GL_XMAS_GIFT115);
    }

    // Shifts the overlay by 0.7 towards the side that matches the view rotation
    @Override
    protected void setupMatrix() {
        // With a transform, the portrait flag decides whether any offset is added. Landscape views
        // get the plain transform written straight into mvpMatrix10, with no shift.
        if (glHelper.hasTransform()) {
            if (isPortrait) {
                glHelper.applyTransform(1.0f, orientation, matrix);
                if (orientation.isQuarterTurn()) {
                    // Only an exact radians match with ANGLE_90 shifts +0.7 on x. Any other
                    // quarter turn shifts -0.7 on x, and a non-quarter orientation shifts +0.7 on
                    // y instead.
                    if (orientation.getRadians() == Orientation.ANGLE_90.getRadians()) {
                        MatrixUtils.translate(matrix, mvpMatrix10, 0.7f, 0.0f);
                    } else {
                        MatrixUtils.translate(matrix, mvpMatrix10, -0.7f, 0.0f);
                    }
                } else {
                    MatrixUtils.translate(matrix, mvpMatrix10, 0.0f, 0.7f);
                }
            } else {
                glHelper.applyTransform(1.0f, orientation, mvpMatrix10);
            }
        } else if (!orientation.isQuarterTurn()) {
            glHelper.applyTransform(1.0f, orientation, mvpMatrix10);
        } else {
            // Without a transform only quarter turns get an offset. Both take the same +0.7 x
            // shift, since this path makes no ANGLE_90 check, while non-quarter orientations go
            // straight into mvpMatrix10 above.
            glHelper.applyTransform(1.0f, orientation, matrix);
            MatrixUtils.translate(matrix, mvpMatrix10, 0.7f, 0.0f);
        }
    }
}
