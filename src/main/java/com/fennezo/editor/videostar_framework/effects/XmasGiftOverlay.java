package com.fennezo.editor.videostar_framework.effects;

import static com.fennezo.editor.videostar_framework.assets.MediaResource.*;

import android.graphics.Rect;

import com.fennezo.editor.videostar_framework.assets.ResourceFiles;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.MatrixUtils;
import com.fennezo.editor.videostar_framework.renderer.Orientation;

/**
 * Frame sequence overlay whose placement depends on view orientation and the current zRotation.
 */
class XmasGiftOverlay extends FrameSequenceFilter {

    private final boolean isPortrait;
    /**
     * Scratch 4x4 matrix. A rotation is written here first, and the translated result goes into
     * mvpMatrix10.
     */
    private final float[] matrix = new float[16];

    XmasGiftOverlay(FrameBufferRenderer renderer) {
        super(renderer, 48);
        Rect rect = glHelper.getViewRect();
        // Orientation is decided once, from the view rect at construction. A square view counts as
        // landscape, and later changes to the view size do not update it.
        isPortrait = rect.right < rect.bottom;
    }

    @Override
    protected void loadFrames() {
        addFrame(GL_XMAS_GIFT010);
        addFrame(GL_XMAS_GIFT011);
        addFrame(GL_XMAS_GIFT012);
        addFrame(GL_XMAS_GIFT013);
        addFrame(GL_XMAS_GIFT014);
        addFrame(GL_XMAS_GIFT015);
        addFrame(GL_XMAS_GIFT016);
        addFrame(GL_XMAS_GIFT017);
        addFrame(GL_XMAS_GIFT018);
        addFrame(GL_XMAS_GIFT019);
        addFrame(GL_XMAS_GIFT020);
        addFrame(GL_XMAS_GIFT021);
        addFrame(GL_XMAS_GIFT022);
        addFrame(GL_XMAS_GIFT023);
        addFrame(GL_XMAS_GIFT024);
        addFrame(GL_XMAS_GIFT025);
        addFrame(GL_XMAS_GIFT026);
        addFrame(GL_XMAS_GIFT027);
        addFrame(GL_XMAS_GIFT028);
        addFrame(GL_XMAS_GIFT029);
        addFrame(GL_XMAS_GIFT030);
        addFrame(GL_XMAS_GIFT031);
        addFrame(GL_XMAS_GIFT032);
        addFrame(GL_XMAS_GIFT033);
        addFrame(GL_XMAS_GIFT034);
        addFrame(GL_XMAS_GIFT035);
        addFrame(GL_XMAS_GIFT036);
        addFrame(GL_XMAS_GIFT037);
        addFrame(GL_XMAS_GIFT038);
        addFrame(GL_XMAS_GIFT039);
        addFrame(GL_XMAS_GIFT040);
        addFrame(GL_XMAS_GIFT041);
        addFrame(GL_XMAS_GIFT042);
        addFrame(GL_XMAS_GIFT043);
        addFrame(GL_XMAS_GIFT044);
        addFrame(GL_XMAS_GIFT045);
        addFrame(GL_XMAS_GIFT046);
        addFrame(GL_XMAS_GIFT047);
        addFrame(GL_XMAS_GIFT048);
        addFrame(GL_XMAS_GIFT049);
        addFrame(GL_XMAS_GIFT050);
        addFrame(GL_XMAS_GIFT051);
        addFrame(GL_XMAS_GIFT052);
        addFrame(GL_XMAS_GIFT053);
        addFrame(GL_XMAS_GIFT054);
        addFrame(GL_XMAS_GIFT055);
        addFrame(GL_XMAS_GIFT056);
        addFrame(GL_XMAS_GIFT057);
        addFrame(GL_XMAS_GIFT058);
        addFrame(GL_XMAS_GIFT059);
        addFrame(GL_XMAS_GIFT060);
        addFrame(GL_XMAS_GIFT061);
        addFrame(GL_XMAS_GIFT062);
        addFrame(GL_XMAS_GIFT063);
        addFrame(GL_XMAS_GIFT064);
        addFrame(GL_XMAS_GIFT065);
        addFrame(GL_XMAS_GIFT066);
        addFrame(GL_XMAS_GIFT067);
        addFrame(GL_XMAS_GIFT068);
        addFrame(GL_XMAS_GIFT069);
        addFrame(GL_XMAS_GIFT070);
        addFrame(GL_XMAS_GIFT071);
        addFrame(GL_XMAS_GIFT072);
        addFrame(GL_XMAS_GIFT073);
        addFrame(GL_XMAS_GIFT074);
        addFrame(GL_XMAS_GIFT075);
        addFrame(GL_XMAS_GIFT076);
        addFrame(GL_XMAS_GIFT077);
        addFrame(GL_XMAS_GIFT078);
        addFrame(GL_XMAS_GIFT079);
        addFrame(GL_XMAS_GIFT080);
        addFrame(GL_XMAS_GIFT081);
        addFrame(GL_XMAS_GIFT082);
        addFrame(GL_XMAS_GIFT083);
        addFrame(GL_XMAS_GIFT084);
        addFrame(GL_XMAS_GIFT085);
        addFrame(GL_XMAS_GIFT086);
        addFrame(GL_XMAS_GIFT087);
        addFrame(GL_XMAS_GIFT088);
        addFrame(GL_XMAS_GIFT089);
        addFrame(GL_XMAS_GIFT090);
        addFrame(GL_XMAS_GIFT091);
        addFrame(GL_XMAS_GIFT092);
        addFrame(GL_XMAS_GIFT093);
        addFrame(GL_XMAS_GIFT094);
        addFrame(GL_XMAS_GIFT095);
        addFrame(GL_XMAS_GIFT096);
        addFrame(GL_XMAS_GIFT097);
        addFrame(GL_XMAS_GIFT098);
        addFrame(GL_XMAS_GIFT099);
        addFrame(GL_XMAS_GIFT100);
        addFrame(GL_XMAS_GIFT101);
        addFrame(GL_XMAS_GIFT102);
        addFrame(GL_XMAS_GIFT103);
        addFrame(GL_XMAS_GIFT104);
        addFrame(GL_XMAS_GIFT105);
        addFrame(GL_XMAS_GIFT106);
        addFrame(GL_XMAS_GIFT107);
        addFrame(GL_XMAS_GIFT108);
        addFrame(GL_XMAS_GIFT109);
        addFrame(GL_XMAS_GIFT110);
        addFrame(GL_XMAS_GIFT111);
        addFrame(GL_XMAS_GIFT112);
        addFrame(GL_XMAS_GIFT113);
        addFrame(GL_XMAS_GIFT114);
        addFrame(GL_XMAS_GIFT115);
        loop = false;
        strength = ResourceFiles.readFloat(ResourceFiles.getThemesPath(), GL_XMAS_GIFT115);
    }

    // Shifts the overlay by 0.7 towards the side that matches the view rotation
    @Override
    protected void setupMatrix() {
        // Only two cases get a 0.7 shift: portrait views with a transform, and quarter turns
        // without one. Every other case writes the rotation straight into mvpMatrix10 with no
        // shift.
        if (glHelper.hasTransform()) {
            if (isPortrait) {
                glHelper.applyTransform(1.0f, zRotation, matrix);
                if (zRotation.isQuarterTurn()) {
                    // Only ANGLE_90 shifts by +0.7 on x, and any other quarter turn shifts by
                    // -0.7. The two radian values are compared with exact float equality.
                    if (zRotation.getRadians() == Orientation.ANGLE_90.getRadians()) {
                        MatrixUtils.translate(matrix, mvpMatrix10, 0.7f, 0.0f);
                    } else {
                        MatrixUtils.translate(matrix, mvpMatrix10, -0.7f, 0.0f);
                    }
                } else {
                    // Portrait rotations that are not quarter turns shift by 0.7 along y instead
                    // of x.
                    MatrixUtils.translate(matrix, mvpMatrix10, 0.0f, 0.7f);
                }
            } else {
                glHelper.applyTransform(1.0f, zRotation, mvpMatrix10);
            }
        } else if (!zRotation.isQuarterTurn()) {
            glHelper.applyTransform(1.0f, zRotation, mvpMatrix10);
        } else {
            // Without a transform, every quarter turn shifts by +0.7 on x whatever its direction.
            // This differs from the portrait branch above, where the sign depends on the angle.
            glHelper.applyTransform(1.0f, zRotation, matrix);
            MatrixUtils.translate(matrix, mvpMatrix10, 0.7f, 0.0f);
        }
    }
}
