package com.fennezo.editor.videostar_framework.effects;

import static com.fennezo.editor.videostar_framework.assets.MediaResource.*;

import com.fennezo.editor.videostar_framework.assets.ResourceFiles;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;

/**
 * Plays a fixed sequence of heart frames, with loop turned off.
 */
class HeartsOverlay extends FrameSequenceFilter {

    HeartsOverlay(FrameBufferRenderer renderer) {
        super(renderer, 45);
    }

    /**
     * Registers 114 frames, 00001 through 00114, one addFrame call each in ascending order. Keep
     * the numbering contiguous when adding or removing frames.
     */
    @Override
    protected void loadFrames() {
        addFrame(GL_VHEARTS_00001);
        addFrame(GL_VHEARTS_00002);
        addFrame(GL_VHEARTS_00003);
        addFrame(GL_VHEARTS_00004);
        addFrame(GL_VHEARTS_00005);
        addFrame(GL_VHEARTS_00006);
        addFrame(GL_VHEARTS_00007);
        addFrame(GL_VHEARTS_00008);
        addFrame(GL_VHEARTS_00009);
        addFrame(GL_VHEARTS_00010);
        addFrame(GL_VHEARTS_00011);
        addFrame(GL_VHEARTS_00012);
        addFrame(GL_VHEARTS_00013);
        addFrame(GL_VHEARTS_00014);
        addFrame(GL_VHEARTS_00015);
        addFrame(GL_VHEARTS_00016);
        addFrame(GL_VHEARTS_00017);
        addFrame(GL_VHEARTS_00018);
        addFrame(GL_VHEARTS_00019);
        addFrame(GL_VHEARTS_00020);
        addFrame(GL_VHEARTS_00021);
        addFrame(GL_VHEARTS_00022);
        addFrame(GL_VHEARTS_00023);
        addFrame(GL_VHEARTS_00024);
        addFrame(GL_VHEARTS_00025);
        addFrame(GL_VHEARTS_00026);
        addFrame(GL_VHEARTS_00027);
        addFrame(GL_VHEARTS_00028);
        addFrame(GL_VHEARTS_00029);
        addFrame(GL_VHEARTS_00030);
        addFrame(GL_VHEARTS_00031);
        addFrame(GL_VHEARTS_00032);
        addFrame(GL_VHEARTS_00033);
        addFrame(GL_VHEARTS_00034);
        addFrame(GL_VHEARTS_00035);
        addFrame(GL_VHEARTS_00036);
        addFrame(GL_VHEARTS_00037);
        addFrame(GL_VHEARTS_00038);
        addFrame(GL_VHEARTS_00039);
        addFrame(GL_VHEARTS_00040);
        addFrame(GL_VHEARTS_00041);
        addFrame(GL_VHEARTS_00042);
        addFrame(GL_VHEARTS_00043);
        addFrame(GL_VHEARTS_00044);
        addFrame(GL_VHEARTS_00045);
        addFrame(GL_VHEARTS_00046);
        addFrame(GL_VHEARTS_00047);
        addFrame(GL_VHEARTS_00048);
        addFrame(GL_VHEARTS_00049);
        addFrame(GL_VHEARTS_00050);
        addFrame(GL_VHEARTS_00051);
        addFrame(GL_VHEARTS_00052);
        addFrame(GL_VHEARTS_00053);
        addFrame(GL_VHEARTS_00054);
        addFrame(GL_VHEARTS_00055);
        addFrame(GL_VHEARTS_00056);
        addFrame(GL_VHEARTS_00057);
        addFrame(GL_VHEARTS_00058);
        addFrame(GL_VHEARTS_00059);
        addFrame(GL_VHEARTS_00060);
        addFrame(GL_VHEARTS_00061);
        addFrame(GL_VHEARTS_00062);
        addFrame(GL_VHEARTS_00063);
        addFrame(GL_VHEARTS_00064);
        addFrame(GL_VHEARTS_00065);
        addFrame(GL_VHEARTS_00066);
        addFrame(GL_VHEARTS_00067);
        addFrame(GL_VHEARTS_00068);
        addFrame(GL_VHEARTS_00069);
        addFrame(GL_VHEARTS_00070);
        addFrame(GL_VHEARTS_00071);
        addFrame(GL_VHEARTS_00072);
        addFrame(GL_VHEARTS_00073);
        addFrame(GL_VHEARTS_00074);
        addFrame(GL_VHEARTS_00075);
        addFrame(GL_VHEARTS_00076);
        addFrame(GL_VHEARTS_00077);
        addFrame(GL_VHEARTS_00078);
        addFrame(GL_VHEARTS_00079);
        addFrame(GL_VHEARTS_00080);
        addFrame(GL_VHEARTS_00081);
        addFrame(GL_VHEARTS_00082);
        addFrame(GL_VHEARTS_00083);
        addFrame(GL_VHEARTS_00084);
        addFrame(GL_VHEARTS_00085);
        addFrame(GL_VHEARTS_00086);
        addFrame(GL_VHEARTS_00087);
        addFrame(GL_VHEARTS_00088);
        addFrame(GL_VHEARTS_00089);
        addFrame(GL_VHEARTS_00090);
        addFrame(GL_VHEARTS_00091);
        addFrame(GL_VHEARTS_00092);
        addFrame(GL_VHEARTS_00093);
        addFrame(GL_VHEARTS_00094);
        addFrame(GL_VHEARTS_00095);
        addFrame(GL_VHEARTS_00096);
        addFrame(GL_VHEARTS_00097);
        addFrame(GL_VHEARTS_00098);
        addFrame(GL_VHEARTS_00099);
        addFrame(GL_VHEARTS_00100);
        addFrame(GL_VHEARTS_00101);
        addFrame(GL_VHEARTS_00102);
        addFrame(GL_VHEARTS_00103);
        addFrame(GL_VHEARTS_00104);
        addFrame(GL_VHEARTS_00105);
        addFrame(GL_VHEARTS_00106);
        addFrame(GL_VHEARTS_00107);
        addFrame(GL_VHEARTS_00108);
        addFrame(GL_VHEARTS_00109);
        addFrame(GL_VHEARTS_00110);
        addFrame(GL_VHEARTS_00111);
        addFrame(GL_VHEARTS_00112);
        addFrame(GL_VHEARTS_00113);
        addFrame(GL_VHEARTS_00114);
        // loop and strength are set only after the whole frame list is built. They are set here in
        // loadFrames, not in the constructor.
        loop = false;
        // The strength lookup is keyed by GL_VHEARTS_00114, the same constant as the last frame.
        // If the sequence is extended or trimmed, this key does not change with it.
        strength = ResourceFiles.readFloat(ResourceFiles.getThemesPath(), GL_VHEARTS_00114);
    }
}
