/*
 * Plays a one-shot heart overlay from 114 numbered frame resources, 00001 through 00114, through
 * the FrameSequenceFilter base. The constructor passes glContext and a fixed number to the base
 * and turns on useBitmaps. resetFrames then supplies the frames one call at a time in ascending
 * order, clears looping and sets scaleFactor from the final frame's aspect ratio. No matrix or
 * draw method is overridden, so placement and drawing are left to the base class, unlike
 * GiftSticker, which fills its own transform per orientation.
 */
package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.assets.ResourceFiles;

class HeartsSticker extends FrameSequenceFilter
{
    HeartsSticker(FrameBufferRenderer glContext)
    {
        // The base constructor runs before useBitmaps is assigned, so any code it runs sees the
        // earlier value, and whatever it set is replaced on the next line.
        super(glContext, 45);
        useBitmaps = true;
    }

    @Override
    protected void resetFrames()
    {
        // Each resetFrames call repeats all 114 calls, so their effect happens on every reset, not
        // only the first; the frame count and order come only from this list, which runs without
        // gaps from 00001 to 00114.
        this.setCallback(MediaResource.GL_VHEARTS_00001);
        this.setCallback(MediaResource.GL_VHEARTS_00002);
        this.setCallback(MediaResource.GL_VHEARTS_00003);
        this.setCallback(MediaResource.GL_VHEARTS_00004);
        this.setCallback(MediaResource.GL_VHEARTS_00005);
        this.setCallback(MediaResource.GL_VHEARTS_00006);
        this.setCallback(MediaResource.GL_VHEARTS_00007);
        this.setCallback(MediaResource.GL_VHEARTS_00008);
        this.setCallback(MediaResource.GL_VHEARTS_00009);
        this.setCallback(MediaResource.GL_VHEARTS_00010);
        this.setCallback(MediaResource.GL_VHEARTS_00011);
        this.setCallback(MediaResource.GL_VHEARTS_00012);
        this.setCallback(MediaResource.GL_VHEARTS_00013);
        this.setCallback(MediaResource.GL_VHEARTS_00014);
        this.setCallback(MediaResource.GL_VHEARTS_00015);
        this.setCallback(MediaResource.GL_VHEARTS_00016);
        this.setCallback(MediaResource.GL_VHEARTS_00017);
        this.setCallback(MediaResource.GL_VHEARTS_00018);
        this.setCallback(MediaResource.GL_VHEARTS_00019);
        this.setCallback(MediaResource.GL_VHEARTS_00020);
        this.setCallback(MediaResource.GL_VHEARTS_00021);
        this.setCallback(MediaResource.GL_VHEARTS_00022);
        this.setCallback(MediaResource.GL_VHEARTS_00023);
        this.setCallback(MediaResource.GL_VHEARTS_00024);
        this.setCallback(MediaResource.GL_VHEARTS_00025);
        this.setCallback(MediaResource.GL_VHEARTS_00026);
        this.setCallback(MediaResource.GL_VHEARTS_00027);
        this.setCallback(MediaResource.GL_VHEARTS_00028);
        this.setCallback(MediaResource.GL_VHEARTS_00029);
        this.setCallback(MediaResource.GL_VHEARTS_00030);
        this.setCallback(MediaResource.GL_VHEARTS_00031);
        this.setCallback(MediaResource.GL_VHEARTS_00032);
        this.setCallback(MediaResource.GL_VHEARTS_00033);
        this.setCallback(MediaResource.GL_VHEARTS_00034);
        this.setCallback(MediaResource.GL_VHEARTS_00035);
        this.setCallback(MediaResource.GL_VHEARTS_00036);
        this.setCallback(MediaResource.GL_VHEARTS_00037);
        this.setCallback(MediaResource.GL_VHEARTS_00038);
        this.setCallback(MediaResource.GL_VHEARTS_00039);
        this.setCallback(MediaResource.GL_VHEARTS_00040);
        this.setCallback(MediaResource.GL_VHEARTS_00041);
        this.setCallback(MediaResource.GL_VHEARTS_00042);
        this.setCallback(MediaResource.GL_VHEARTS_00043);
        this.setCallback(MediaResource.GL_VHEARTS_00044);
        this.setCallback(MediaResource.GL_VHEARTS_00045);
        this.setCallback(MediaResource.GL_VHEARTS_00046);
        this.setCallback(MediaResource.GL_VHEARTS_00047);
        this.setCallback(MediaResource.GL_VHEARTS_00048);
        this.setCallback(MediaResource.GL_VHEARTS_00049);
        this.setCallback(MediaResource.GL_VHEARTS_00050);
        this.setCallback(MediaResource.GL_VHEARTS_00051);
        this.setCallback(MediaResource.GL_VHEARTS_00052);
        this.setCallback(MediaResource.GL_VHEARTS_00053);
        this.setCallback(MediaResource.GL_VHEARTS_00054);
        this.setCallback(MediaResource.GL_VHEARTS_00055);
        this.setCallback(MediaResource.GL_VHEARTS_00056);
        this.setCallback(MediaResource.GL_VHEARTS_00057);
        this.setCallback(MediaResource.GL_VHEARTS_00058);
        this.setCallback(MediaResource.GL_VHEARTS_00059);
        this.setCallback(MediaResource.GL_VHEARTS_00060);
        this.setCallback(MediaResource.GL_VHEARTS_00061);
        this.setCallback(MediaResource.GL_VHEARTS_00062);
        this.setCallback(MediaResource.GL_VHEARTS_00063);
        this.setCallback(MediaResource.GL_VHEARTS_00064);
        this.setCallback(MediaResource.GL_VHEARTS_00065);
        this.setCallback(MediaResource.GL_VHEARTS_00066);
        this.setCallback(MediaResource.GL_VHEARTS_00067);
        this.setCallback(MediaResource.GL_VHEARTS_00068);
        this.setCallback(MediaResource.GL_VHEARTS_00069);
        this.setCallback(MediaResource.GL_VHEARTS_00070);
        this.setCallback(MediaResource.GL_VHEARTS_00071);
        this.setCallback(MediaResource.GL_VHEARTS_00072);
        this.setCallback(MediaResource.GL_VHEARTS_00073);
        this.setCallback(MediaResource.GL_VHEARTS_00074);
        this.setCallback(MediaResource.GL_VHEARTS_00075);
        this.setCallback(MediaResource.GL_VHEARTS_00076);
        this.setCallback(MediaResource.GL_VHEARTS_00077);
        this.setCallback(MediaResource.GL_VHEARTS_00078);
        this.setCallback(MediaResource.GL_VHEARTS_00079);
        this.setCallback(MediaResource.GL_VHEARTS_00080);
        this.setCallback(MediaResource.GL_VHEARTS_00081);
        this.setCallback(MediaResource.GL_VHEARTS_00082);
        this.setCallback(MediaResource.GL_VHEARTS_00083);
        this.setCallback(MediaResource.GL_VHEARTS_00084);
        this.setCallback(MediaResource.GL_VHEARTS_00085);
        this.setCallback(MediaResource.GL_VHEARTS_00086);
        this.setCallback(MediaResource.GL_VHEARTS_00087);
        this.setCallback(MediaResource.GL_VHEARTS_00088);
        this.setCallback(MediaResource.GL_VHEARTS_00089);
        this.setCallback(MediaResource.GL_VHEARTS_00090);
        this.setCallback(MediaResource.GL_VHEARTS_00091);
        this.setCallback(MediaResource.GL_VHEARTS_00092);
        this.setCallback(MediaResource.GL_VHEARTS_00093);
        this.setCallback(MediaResource.GL_VHEARTS_00094);
        this.setCallback(MediaResource.GL_VHEARTS_00095);
        this.setCallback(MediaResource.GL_VHEARTS_00096);
        this.setCallback(MediaResource.GL_VHEARTS_00097);
        this.setCallback(MediaResource.GL_VHEARTS_00098);
        this.setCallback(MediaResource.GL_VHEARTS_00099);
        this.setCallback(MediaResource.GL_VHEARTS_00100);
        this.setCallback(MediaResource.GL_VHEARTS_00101);
        this.setCallback(MediaResource.GL_VHEARTS_00102);
        this.setCallback(MediaResource.GL_VHEARTS_00103);
        this.setCallback(MediaResource.GL_VHEARTS_00104);
        this.setCallback(MediaResource.GL_VHEARTS_00105);
        this.setCallback(MediaResource.GL_VHEARTS_00106);
        this.setCallback(MediaResource.GL_VHEARTS_00107);
        this.setCallback(MediaResource.GL_VHEARTS_00108);
        this.setCallback(MediaResource.GL_VHEARTS_00109);
        this.setCallback(MediaResource.GL_VHEARTS_00110);
        this.setCallback(MediaResource.GL_VHEARTS_00111);
        this.setCallback(MediaResource.GL_VHEARTS_00112);
        this.setCallback(MediaResource.GL_VHEARTS_00113);
        this.setCallback(MediaResource.GL_VHEARTS_00114);

        // Assigned after the frame calls on every reset, so a reset always ends with looping
        // false.
        looping = false;
        // Only GL_VHEARTS_00114, the last frame, is measured, under the themes path, and its
        // aspect ratio becomes scaleFactor for the whole sequence, so adding a later frame means
        // changing this reference too.
        scaleFactor = ResourceFiles.getAspectRatio(
                ResourceFiles.getThemesPath(),
                MediaResource.GL_VHEARTS_00114);
    }
}
