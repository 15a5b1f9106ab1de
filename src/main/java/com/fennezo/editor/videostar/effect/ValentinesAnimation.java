/*
 * Configures an animation effect built on OverlayTransformFilter from the GL_VDAY resources. The
 * constructor passes the renderer and the constant 44 to the superclass, sets offsetY to 1.0 and
 * turns on useBitmaps. resetFrames hands resources 00001 through 00099 to setCallback one call at
 * a time, in ascending order. It then sets looping to false and derives scaleFactor from the
 * aspect ratio of the last resource under the themes path. Every field it touches is inherited; it
 * declares none of its own.
 */
package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.assets.ResourceFiles;

/**
 * Package-private, so only classes in this package can construct it; besides the constructor it
 * overrides only resetFrames.
 */
class ValentinesAnimation extends OverlayTransformFilter {
    ValentinesAnimation(FrameBufferRenderer context) {
        // The renderer and 44 are passed straight to OverlayTransformFilter; this class keeps no
        // reference to either.
        super(context, 44);
        // offsetY and useBitmaps are set only here, after the superclass constructor returns, so a
        // later resetFrames leaves both as they are.
        this.offsetY = 1.0f;
        this.useBitmaps = true;
    }

    /**
     * Each run issues all 99 setCallback calls again without clearing anything first, then
     * re-applies looping and scaleFactor after the last call.
     */
    @Override
    protected void resetFrames() {
        // Resource numbers are zero-padded to five digits and run 00001 to 00099 with no gaps, 99
        // calls in all; inserting, removing or reordering a line changes what setCallback receives
        // and in which order.
        setCallback(MediaResource.GL_VDAY_00001);
        setCallback(MediaResource.GL_VDAY_00002);
        setCallback(MediaResource.GL_VDAY_00003);
        setCallback(MediaResource.GL_VDAY_00004);
        setCallback(MediaResource.GL_VDAY_00005);
        setCallback(MediaResource.GL_VDAY_00006);
        setCallback(MediaResource.GL_VDAY_00007);
        setCallback(MediaResource.GL_VDAY_00008);
        setCallback(MediaResource.GL_VDAY_00009);
        setCallback(MediaResource.GL_VDAY_00010);
        setCallback(MediaResource.GL_VDAY_00011);
        setCallback(MediaResource.GL_VDAY_00012);
        setCallback(MediaResource.GL_VDAY_00013);
        setCallback(MediaResource.GL_VDAY_00014);
        setCallback(MediaResource.GL_VDAY_00015);
        setCallback(MediaResource.GL_VDAY_00016);
        setCallback(MediaResource.GL_VDAY_00017);
        setCallback(MediaResource.GL_VDAY_00018);
        setCallback(MediaResource.GL_VDAY_00019);
        setCallback(MediaResource.GL_VDAY_00020);
        setCallback(MediaResource.GL_VDAY_00021);
        setCallback(MediaResource.GL_VDAY_00022);
        setCallback(MediaResource.GL_VDAY_00023);
        setCallback(MediaResource.GL_VDAY_00024);
        setCallback(MediaResource.GL_VDAY_00025);
        setCallback(MediaResource.GL_VDAY_00026);
        setCallback(MediaResource.GL_VDAY_00027);
        setCallback(MediaResource.GL_VDAY_00028);
        setCallback(MediaResource.GL_VDAY_00029);
        setCallback(MediaResource.GL_VDAY_00030);
        setCallback(MediaResource.GL_VDAY_00031);
        setCallback(MediaResource.GL_VDAY_00032);
        setCallback(MediaResource.GL_VDAY_00033);
        setCallback(MediaResource.GL_VDAY_00034);
        setCallback(MediaResource.GL_VDAY_00035);
        setCallback(MediaResource.GL_VDAY_00036);
        setCallback(MediaResource.GL_VDAY_00037);
        setCallback(MediaResource.GL_VDAY_00038);
        setCallback(MediaResource.GL_VDAY_00039);
        setCallback(MediaResource.GL_VDAY_00040);
        setCallback(MediaResource.GL_VDAY_00041);
        setCallback(MediaResource.GL_VDAY_00042);
        setCallback(MediaResource.GL_VDAY_00043);
        setCallback(MediaResource.GL_VDAY_00044);
        setCallback(MediaResource.GL_VDAY_00045);
        setCallback(MediaResource.GL_VDAY_00046);
        setCallback(MediaResource.GL_VDAY_00047);
        setCallback(MediaResource.GL_VDAY_00048);
        setCallback(MediaResource.GL_VDAY_00049);
        setCallback(MediaResource.GL_VDAY_00050);
        setCallback(MediaResource.GL_VDAY_00051);
        setCallback(MediaResource.GL_VDAY_00052);
        setCallback(MediaResource.GL_VDAY_00053);
        setCallback(MediaResource.GL_VDAY_00054);
        setCallback(MediaResource.GL_VDAY_00055);
        setCallback(MediaResource.GL_VDAY_00056);
        setCallback(MediaResource.GL_VDAY_00057);
        setCallback(MediaResource.GL_VDAY_00058);
        setCallback(MediaResource.GL_VDAY_00059);
        setCallback(MediaResource.GL_VDAY_00060);
        setCallback(MediaResource.GL_VDAY_00061);
        setCallback(MediaResource.GL_VDAY_00062);
        setCallback(MediaResource.GL_VDAY_00063);
        setCallback(MediaResource.GL_VDAY_00064);
        setCallback(MediaResource.GL_VDAY_00065);
        setCallback(MediaResource.GL_VDAY_00066);
        setCallback(MediaResource.GL_VDAY_00067);
        setCallback(MediaResource.GL_VDAY_00068);
        setCallback(MediaResource.GL_VDAY_00069);
        setCallback(MediaResource.GL_VDAY_00070);
        setCallback(MediaResource.GL_VDAY_00071);
        setCallback(MediaResource.GL_VDAY_00072);
        setCallback(MediaResource.GL_VDAY_00073);
        setCallback(MediaResource.GL_VDAY_00074);
        setCallback(MediaResource.GL_VDAY_00075);
        setCallback(MediaResource.GL_VDAY_00076);
        setCallback(MediaResource.GL_VDAY_00077);
        setCallback(MediaResource.GL_VDAY_00078);
        setCallback(MediaResource.GL_VDAY_00079);
        setCallback(MediaResource.GL_VDAY_00080);
        setCallback(MediaResource.GL_VDAY_00081);
        setCallback(MediaResource.GL_VDAY_00082);
        setCallback(MediaResource.GL_VDAY_00083);
        setCallback(MediaResource.GL_VDAY_00084);
        setCallback(MediaResource.GL_VDAY_00085);
        setCallback(MediaResource.GL_VDAY_00086);
        setCallback(MediaResource.GL_VDAY_00087);
        setCallback(MediaResource.GL_VDAY_00088);
        setCallback(MediaResource.GL_VDAY_00089);
        setCallback(MediaResource.GL_VDAY_00090);
        setCallback(MediaResource.GL_VDAY_00091);
        setCallback(MediaResource.GL_VDAY_00092);
        setCallback(MediaResource.GL_VDAY_00093);
        setCallback(MediaResource.GL_VDAY_00094);
        setCallback(MediaResource.GL_VDAY_00095);
        setCallback(MediaResource.GL_VDAY_00096);
        setCallback(MediaResource.GL_VDAY_00097);
        setCallback(MediaResource.GL_VDAY_00098);
        // The last resource in the list, and the one measured for scaleFactor below, so appending
        // a later resource means updating that line too.
        setCallback(MediaResource.GL_VDAY_00099);
        // Written on every reset, so looping is false after each run of this method regardless of
        // its earlier value.
        this.looping = false;
        // Only GL_VDAY_00099 is measured, so the other 98 resources have no influence on
        // scaleFactor; the lookup goes through ResourceFiles.getThemesPath() rather than a path
        // held by this class.
        this.scaleFactor = ResourceFiles.getAspectRatio(ResourceFiles.getThemesPath(), MediaResource.GL_VDAY_00099);
    }
}
