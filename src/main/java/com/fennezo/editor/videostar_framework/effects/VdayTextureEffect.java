/*
 * Plays a 99-frame sequence through FrameSequenceFilter and places it with a fixed 1.5 scale plus
 * an offset chosen from the orientation, whether the helper has a transform, and whether the view
 * was portrait at construction. loadFrames hands each resource to setListener in order, clears
 * loop and reads zoom. setupMatrix writes the final matrix into mvpMatrix10, going through
 * tempMatrix whenever a translation follows.
 */
package com.fennezo.editor.videostar_framework.effects;

import android.graphics.Rect;

import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.assets.ResourceFiles;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.MatrixUtils;
import com.fennezo.editor.videostar_framework.renderer.Orientation;

class VdayTextureEffect extends FrameSequenceFilter {

    /**
     * Scratch target for applyTransform, so translate can read it and write into mvpMatrix10; it
     * is reused across calls rather than allocated per frame.
     */
    private final float[] tempMatrix = new float[16];
    private final boolean isPortrait;

    VdayTextureEffect(FrameBufferRenderer glHelper) {
        super(glHelper, 44);

        Rect bounds = this.glHelper.getViewRect();
        // Portrait means the view rect's right edge is less than its bottom edge, e.g. 1080 by
        // 1920; it is fixed here, so later view size changes do not update it.
        isPortrait = bounds.right < bounds.bottom;
    }

    @Override
    protected void loadFrames() {
        // Registration runs in ascending order from 00001 to 00099, 99 calls in all; if the last
        // frame changes, the zoom key below must change with it.
        setListener(MediaResource.GL_VDAY_00001);
        setListener(MediaResource.GL_VDAY_00002);
        setListener(MediaResource.GL_VDAY_00003);
        setListener(MediaResource.GL_VDAY_00004);
        setListener(MediaResource.GL_VDAY_00005);
        setListener(MediaResource.GL_VDAY_00006);
        setListener(MediaResource.GL_VDAY_00007);
        setListener(MediaResource.GL_VDAY_00008);
        setListener(MediaResource.GL_VDAY_00009);
        setListener(MediaResource.GL_VDAY_00010);
        setListener(MediaResource.GL_VDAY_00011);
        setListener(MediaResource.GL_VDAY_00012);
        setListener(MediaResource.GL_VDAY_00013);
        setListener(MediaResource.GL_VDAY_00014);
        setListener(MediaResource.GL_VDAY_00015);
        setListener(MediaResource.GL_VDAY_00016);
        setListener(MediaResource.GL_VDAY_00017);
        setListener(MediaResource.GL_VDAY_00018);
        setListener(MediaResource.GL_VDAY_00019);
        setListener(MediaResource.GL_VDAY_00020);
        setListener(MediaResource.GL_VDAY_00021);
        setListener(MediaResource.GL_VDAY_00022);
        setListener(MediaResource.GL_VDAY_00023);
        setListener(MediaResource.GL_VDAY_00024);
        setListener(MediaResource.GL_VDAY_00025);
        setListener(MediaResource.GL_VDAY_00026);
        setListener(MediaResource.GL_VDAY_00027);
        setListener(MediaResource.GL_VDAY_00028);
        setListener(MediaResource.GL_VDAY_00029);
        setListener(MediaResource.GL_VDAY_00030);
        setListener(MediaResource.GL_VDAY_00031);
        setListener(MediaResource.GL_VDAY_00032);
        setListener(MediaResource.GL_VDAY_00033);
        setListener(MediaResource.GL_VDAY_00034);
        setListener(MediaResource.GL_VDAY_00035);
        setListener(MediaResource.GL_VDAY_00036);
        setListener(MediaResource.GL_VDAY_00037);
        setListener(MediaResource.GL_VDAY_00038);
        setListener(MediaResource.GL_VDAY_00039);
        setListener(MediaResource.GL_VDAY_00040);
        setListener(MediaResource.GL_VDAY_00041);
        setListener(MediaResource.GL_VDAY_00042);
        setListener(MediaResource.GL_VDAY_00043);
        setListener(MediaResource.GL_VDAY_00044);
        setListener(MediaResource.GL_VDAY_00045);
        setListener(MediaResource.GL_VDAY_00046);
        setListener(MediaResource.GL_VDAY_00047);
        setListener(MediaResource.GL_VDAY_00048);
        setListener(MediaResource.GL_VDAY_00049);
        setListener(MediaResource.GL_VDAY_00050);
        setListener(MediaResource.GL_VDAY_00051);
        setListener(MediaResource.GL_VDAY_00052);
        setListener(MediaResource.GL_VDAY_00053);
        setListener(MediaResource.GL_VDAY_00054);
        setListener(MediaResource.GL_VDAY_00055);
        setListener(MediaResource.GL_VDAY_00056);
        setListener(MediaResource.GL_VDAY_00057);
        setListener(MediaResource.GL_VDAY_00058);
        setListener(MediaResource.GL_VDAY_00059);
        setListener(MediaResource.GL_VDAY_00060);
        setListener(MediaResource.GL_VDAY_00061);
        setListener(MediaResource.GL_VDAY_00062);
        setListener(MediaResource.GL_VDAY_00063);
        setListener(MediaResource.GL_VDAY_00064);
        setListener(MediaResource.GL_VDAY_00065);
        setListener(MediaResource.GL_VDAY_00066);
        setListener(MediaResource.GL_VDAY_00067);
        setListener(MediaResource.GL_VDAY_00068);
        setListener(MediaResource.GL_VDAY_00069);
        setListener(MediaResource.GL_VDAY_00070);
        setListener(MediaResource.GL_VDAY_00071);
        setListener(MediaResource.GL_VDAY_00072);
        setListener(MediaResource.GL_VDAY_00073);
        setListener(MediaResource.GL_VDAY_00074);
        setListener(MediaResource.GL_VDAY_00075);
        setListener(MediaResource.GL_VDAY_00076);
        setListener(MediaResource.GL_VDAY_00077);
        setListener(MediaResource.GL_VDAY_00078);
        setListener(MediaResource.GL_VDAY_00079);
        setListener(MediaResource.GL_VDAY_00080);
        setListener(MediaResource.GL_VDAY_00081);
        setListener(MediaResource.GL_VDAY_00082);
        setListener(MediaResource.GL_VDAY_00083);
        setListener(MediaResource.GL_VDAY_00084);
        setListener(MediaResource.GL_VDAY_00085);
        setListener(MediaResource.GL_VDAY_00086);
        setListener(MediaResource.GL_VDAY_00087);
        setListener(MediaResource.GL_VDAY_00088);
        setListener(MediaResource.GL_VDAY_00089);
        setListener(MediaResource.GL_VDAY_00090);
        setListener(MediaResource.GL_VDAY_00091);
        setListener(MediaResource.GL_VDAY_00092);
        setListener(MediaResource.GL_VDAY_00093);
        setListener(MediaResource.GL_VDAY_00094);
        setListener(MediaResource.GL_VDAY_00095);
        setListener(MediaResource.GL_VDAY_00096);
        setListener(MediaResource.GL_VDAY_00097);
        setListener(MediaResource.GL_VDAY_00098);
        setListener(MediaResource.GL_VDAY_00099);

        // loop and zoom are set only after all frames are registered.
        loop = false;
        // zoom is read from the themes file under the key of the last frame resource.
        zoom = ResourceFiles.getAspectRatio(ResourceFiles.getThemesPath(),  MediaResource.GL_VDAY_00099);
    }

    /**
     * Every branch below ends by writing mvpMatrix10, either directly from applyTransform or as
     * tempMatrix translated.
     */
    @Override
    protected void setupMatrix() {

        // With a transform, only a portrait view gets an offset; a landscape view gets the scaled
        // transform written straight into mvpMatrix10.
        if(glHelper.hasTransform()) {
            if (isPortrait) {
                glHelper.applyTransform(1.5f, orientation, tempMatrix);
                // Quarter turns shift along x and other turns along y; for example, portrait at
                // ANGLE_90 applies scale 1.5 and then translates x by -0.80, while any other
                // quarter turn translates x by +0.80.
                if (orientation.isQuarterTurn()) {
                    if (orientation.getRadians() == Orientation.ANGLE_90.getRadians()) {
                        MatrixUtils.translate(tempMatrix, mvpMatrix10, -0.80f, 0);
                    } else {
                        MatrixUtils.translate(tempMatrix, mvpMatrix10, 0.80f, 0);
                    }
                } else {

                    // ANGLE_0 shifts y by -0.40 and every other non-quarter orientation shifts y
                    // by +0.60, so the two offsets are not mirror images.
                    if (orientation.getRadians() == Orientation.ANGLE_0.getRadians()) {
                        MatrixUtils.translate(tempMatrix, mvpMatrix10,0, -0.40f);
                    } else {
                        MatrixUtils.translate(tempMatrix, mvpMatrix10,0, 0.60f);
                    }
                }
            } else {
                // No tempMatrix is needed here because nothing is translated afterwards.
                glHelper.applyTransform(1.5f, orientation, mvpMatrix10);
            }
        } else {
            // Without a transform the offset ignores isPortrait and is picked by exact radian
            // equality against each Orientation constant; for 0, 90 and 180 the offsets match the
            // portrait branch above.
            if(orientation.getRadians() == Orientation.ANGLE_0.getRadians()) {
                glHelper.applyTransform(1.5f, orientation, tempMatrix);
                MatrixUtils.translate(tempMatrix, mvpMatrix10,0, -0.40f);
            } else if(orientation.getRadians() == Orientation.ANGLE_90.getRadians()) {
                glHelper.applyTransform(1.5f, orientation, tempMatrix);
                MatrixUtils.translate(tempMatrix, mvpMatrix10,-0.80f, 0.00f);
            }else if(orientation.getRadians() == Orientation.ANGLE_180.getRadians()) {
                glHelper.applyTransform(1.5f, orientation, tempMatrix);
                MatrixUtils.translate(tempMatrix, mvpMatrix10,0, 0.60f);
            } else {
                glHelper.applyTransform(1.5f, orientation, tempMatrix);
                MatrixUtils.translate(tempMatrix, mvpMatrix10, 0.80f, 0.00f);
            }
        }
    }
}
