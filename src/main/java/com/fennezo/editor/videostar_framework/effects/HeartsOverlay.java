/*
 * Defines one overlay effect entirely by its frame list. The constructor passes the renderer and
 * 45 to FrameSequenceFilter. loadFrames feeds each GL_VHEARTS constant, statically imported from
 * MediaResource, to setListener, then assigns loop and zoom. Neither field is declared here, and
 * both are written only inside loadFrames. Unlike XmasGiftOverlay, it overrides no drawing or
 * matrix method, so placement and playback come from FrameSequenceFilter.
 */
package com.fennezo.editor.videostar_framework.effects;

import static com.fennezo.editor.videostar_framework.assets.MediaResource.*;

import com.fennezo.editor.videostar_framework.assets.ResourceFiles;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;

/**
 * Package-private and declares no fields, so an instance differs from other FrameSequenceFilter
 * overlays only by the value passed up and the frames registered in loadFrames.
 */
class HeartsOverlay extends FrameSequenceFilter {

    /**
     * Builds no frame list itself: frames, loop and zoom are set only when loadFrames runs, so a
     * freshly constructed instance still holds whatever the base class gives them.
     */
    HeartsOverlay(FrameBufferRenderer renderer) {
        // The 45 is handed to the superclass unchanged. XmasGiftOverlay passes 48 in the same
        // slot, so the value is chosen per overlay and can change without touching the frame list.
        super(renderer, 45);
    }

    /**
     * Registers 114 frames, 00001 through 00114, one setListener call each in ascending order. Keep
     * the numbering contiguous when adding or removing frames.
     */
    @Override
    protected void loadFrames() {
        // Nothing in this method validates the list: a skipped or repeated constant is passed to
        // setListener just as written, with no error raised here.
        setListener(GL_VHEARTS_00001);
        setListener(GL_VHEARTS_00002);
        setListener(GL_VHEARTS_00003);
        setListener(GL_VHEARTS_00004);
        setListener(GL_VHEARTS_00005);
        setListener(GL_VHEARTS_00006);
        setListener(GL_VHEARTS_00007);
        setListener(GL_VHEARTS_00008);
        setListener(GL_VHEARTS_00009);
        setListener(GL_VHEARTS_00010);
        setListener(GL_VHEARTS_00011);
        setListener(GL_VHEARTS_00012);
        setListener(GL_VHEARTS_00013);
        setListener(GL_VHEARTS_00014);
        setListener(GL_VHEARTS_00015);
        setListener(GL_VHEARTS_00016);
        setListener(GL_VHEARTS_00017);
        setListener(GL_VHEARTS_00018);
        setListener(GL_VHEARTS_00019);
        setListener(GL_VHEARTS_00020);
        setListener(GL_VHEARTS_00021);
        setListener(GL_VHEARTS_00022);
        setListener(GL_VHEARTS_00023);
        setListener(GL_VHEARTS_00024);
        setListener(GL_VHEARTS_00025);
        setListener(GL_VHEARTS_00026);
        setListener(GL_VHEARTS_00027);
        setListener(GL_VHEARTS_00028);
        setListener(GL_VHEARTS_00029);
        setListener(GL_VHEARTS_00030);
        setListener(GL_VHEARTS_00031);
        setListener(GL_VHEARTS_00032);
        setListener(GL_VHEARTS_00033);
        setListener(GL_VHEARTS_00034);
        setListener(GL_VHEARTS_00035);
        setListener(GL_VHEARTS_00036);
        setListener(GL_VHEARTS_00037);
        setListener(GL_VHEARTS_00038);
        setListener(GL_VHEARTS_00039);
        setListener(GL_VHEARTS_00040);
        setListener(GL_VHEARTS_00041);
        setListener(GL_VHEARTS_00042);
        setListener(GL_VHEARTS_00043);
        setListener(GL_VHEARTS_00044);
        setListener(GL_VHEARTS_00045);
        setListener(GL_VHEARTS_00046);
        setListener(GL_VHEARTS_00047);
        setListener(GL_VHEARTS_00048);
        setListener(GL_VHEARTS_00049);
        setListener(GL_VHEARTS_00050);
        setListener(GL_VHEARTS_00051);
        setListener(GL_VHEARTS_00052);
        setListener(GL_VHEARTS_00053);
        setListener(GL_VHEARTS_00054);
        setListener(GL_VHEARTS_00055);
        setListener(GL_VHEARTS_00056);
        setListener(GL_VHEARTS_00057);
        setListener(GL_VHEARTS_00058);
        setListener(GL_VHEARTS_00059);
        setListener(GL_VHEARTS_00060);
        setListener(GL_VHEARTS_00061);
        setListener(GL_VHEARTS_00062);
        setListener(GL_VHEARTS_00063);
        setListener(GL_VHEARTS_00064);
        setListener(GL_VHEARTS_00065);
        setListener(GL_VHEARTS_00066);
        setListener(GL_VHEARTS_00067);
        setListener(GL_VHEARTS_00068);
        setListener(GL_VHEARTS_00069);
        setListener(GL_VHEARTS_00070);
        setListener(GL_VHEARTS_00071);
        setListener(GL_VHEARTS_00072);
        setListener(GL_VHEARTS_00073);
        setListener(GL_VHEARTS_00074);
        setListener(GL_VHEARTS_00075);
        setListener(GL_VHEARTS_00076);
        setListener(GL_VHEARTS_00077);
        setListener(GL_VHEARTS_00078);
        setListener(GL_VHEARTS_00079);
        setListener(GL_VHEARTS_00080);
        setListener(GL_VHEARTS_00081);
        setListener(GL_VHEARTS_00082);
        setListener(GL_VHEARTS_00083);
        setListener(GL_VHEARTS_00084);
        setListener(GL_VHEARTS_00085);
        setListener(GL_VHEARTS_00086);
        setListener(GL_VHEARTS_00087);
        setListener(GL_VHEARTS_00088);
        setListener(GL_VHEARTS_00089);
        setListener(GL_VHEARTS_00090);
        setListener(GL_VHEARTS_00091);
        setListener(GL_VHEARTS_00092);
        setListener(GL_VHEARTS_00093);
        setListener(GL_VHEARTS_00094);
        setListener(GL_VHEARTS_00095);
        setListener(GL_VHEARTS_00096);
        setListener(GL_VHEARTS_00097);
        setListener(GL_VHEARTS_00098);
        setListener(GL_VHEARTS_00099);
        setListener(GL_VHEARTS_00100);
        setListener(GL_VHEARTS_00101);
        setListener(GL_VHEARTS_00102);
        setListener(GL_VHEARTS_00103);
        setListener(GL_VHEARTS_00104);
        setListener(GL_VHEARTS_00105);
        setListener(GL_VHEARTS_00106);
        setListener(GL_VHEARTS_00107);
        setListener(GL_VHEARTS_00108);
        setListener(GL_VHEARTS_00109);
        setListener(GL_VHEARTS_00110);
        setListener(GL_VHEARTS_00111);
        setListener(GL_VHEARTS_00112);
        setListener(GL_VHEARTS_00113);
        // Dropping this call would not remove the GL_VHEARTS_00114 reference used for zoom below,
        // so the constant must stay defined in MediaResource even if the frame goes.
        setListener(GL_VHEARTS_00114);
        // loop and zoom are set only after the whole frame list is built. They are set here in
        // loadFrames, not in the constructor.
        loop = false;
        // The zoom lookup is keyed by GL_VHEARTS_00114, the same constant as the last frame.
        // If the sequence is extended or trimmed, this key does not change with it.
        zoom = ResourceFiles.getAspectRatio(ResourceFiles.getThemesPath(), GL_VHEARTS_00114);
    }
}
