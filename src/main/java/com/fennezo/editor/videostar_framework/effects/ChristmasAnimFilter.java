/*
 * Plays a frame-sequence animation by handing 71 resource keys, CHRISTAMAS_ANIM_120 through
 * CHRISTAMAS_ANIM_190, to the FrameSequenceFilter base class. The constructor forwards the
 * renderer and the count 46 to that base class. loadFrames is the only override, and it does all
 * the setup. It first registers every key through setListener, one key per call in ascending
 * numeric order. It then turns looping off and reads the zoom factor from the themes path, using
 * the last frame's key.
 */
package com.fennezo.editor.videostar_framework.effects;

import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.assets.ResourceFiles;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;

class ChristmasAnimFilter extends FrameSequenceFilter {

    /**
     * Passes 46 to the FrameSequenceFilter constructor unchanged; this class never reads that
     * number itself.
     */
    ChristmasAnimFilter(FrameBufferRenderer renderer) {
        super(renderer, 46);
    }

    /**
     * The setListener calls run in ascending numeric order, from 120 to 190. Any sequencing done
     * by the base class follows that order, so new frames must go in at their numeric position.
     * The final key, 190, is also the one used for the zoom lookup.
     */
    @Override
    protected void loadFrames() {
        setListener(MediaResource.CHRISTAMAS_ANIM_120);
        setListener(MediaResource.CHRISTAMAS_ANIM_121);
        setListener(MediaResource.CHRISTAMAS_ANIM_122);
        setListener(MediaResource.CHRISTAMAS_ANIM_123);
        setListener(MediaResource.CHRISTAMAS_ANIM_124);
        setListener(MediaResource.CHRISTAMAS_ANIM_125);
        setListener(MediaResource.CHRISTAMAS_ANIM_126);
        setListener(MediaResource.CHRISTAMAS_ANIM_127);
        setListener(MediaResource.CHRISTAMAS_ANIM_128);
        setListener(MediaResource.CHRISTAMAS_ANIM_129);
        setListener(MediaResource.CHRISTAMAS_ANIM_130);
        setListener(MediaResource.CHRISTAMAS_ANIM_131);
        setListener(MediaResource.CHRISTAMAS_ANIM_132);
        setListener(MediaResource.CHRISTAMAS_ANIM_133);
        setListener(MediaResource.CHRISTAMAS_ANIM_134);
        setListener(MediaResource.CHRISTAMAS_ANIM_135);
        setListener(MediaResource.CHRISTAMAS_ANIM_136);
        setListener(MediaResource.CHRISTAMAS_ANIM_137);
        setListener(MediaResource.CHRISTAMAS_ANIM_138);
        setListener(MediaResource.CHRISTAMAS_ANIM_139);
        setListener(MediaResource.CHRISTAMAS_ANIM_140);
        setListener(MediaResource.CHRISTAMAS_ANIM_141);
        setListener(MediaResource.CHRISTAMAS_ANIM_142);
        setListener(MediaResource.CHRISTAMAS_ANIM_143);
        setListener(MediaResource.CHRISTAMAS_ANIM_144);
        setListener(MediaResource.CHRISTAMAS_ANIM_145);
        setListener(MediaResource.CHRISTAMAS_ANIM_146);
        setListener(MediaResource.CHRISTAMAS_ANIM_147);
        setListener(MediaResource.CHRISTAMAS_ANIM_148);
        setListener(MediaResource.CHRISTAMAS_ANIM_149);
        setListener(MediaResource.CHRISTAMAS_ANIM_150);
        setListener(MediaResource.CHRISTAMAS_ANIM_151);
        setListener(MediaResource.CHRISTAMAS_ANIM_152);
        setListener(MediaResource.CHRISTAMAS_ANIM_153);
        setListener(MediaResource.CHRISTAMAS_ANIM_154);
        setListener(MediaResource.CHRISTAMAS_ANIM_155);
        setListener(MediaResource.CHRISTAMAS_ANIM_156);
        setListener(MediaResource.CHRISTAMAS_ANIM_157);
        setListener(MediaResource.CHRISTAMAS_ANIM_158);
        setListener(MediaResource.CHRISTAMAS_ANIM_159);
        setListener(MediaResource.CHRISTAMAS_ANIM_160);
        setListener(MediaResource.CHRISTAMAS_ANIM_161);
        setListener(MediaResource.CHRISTAMAS_ANIM_162);
        setListener(MediaResource.CHRISTAMAS_ANIM_163);
        setListener(MediaResource.CHRISTAMAS_ANIM_164);
        setListener(MediaResource.CHRISTAMAS_ANIM_165);
        setListener(MediaResource.CHRISTAMAS_ANIM_166);
        setListener(MediaResource.CHRISTAMAS_ANIM_167);
        setListener(MediaResource.CHRISTAMAS_ANIM_168);
        setListener(MediaResource.CHRISTAMAS_ANIM_169);
        setListener(MediaResource.CHRISTAMAS_ANIM_170);
        setListener(MediaResource.CHRISTAMAS_ANIM_171);
        setListener(MediaResource.CHRISTAMAS_ANIM_172);
        setListener(MediaResource.CHRISTAMAS_ANIM_173);
        setListener(MediaResource.CHRISTAMAS_ANIM_174);
        setListener(MediaResource.CHRISTAMAS_ANIM_175);
        setListener(MediaResource.CHRISTAMAS_ANIM_176);
        setListener(MediaResource.CHRISTAMAS_ANIM_177);
        setListener(MediaResource.CHRISTAMAS_ANIM_178);
        setListener(MediaResource.CHRISTAMAS_ANIM_179);
        setListener(MediaResource.CHRISTAMAS_ANIM_180);
        setListener(MediaResource.CHRISTAMAS_ANIM_181);
        setListener(MediaResource.CHRISTAMAS_ANIM_182);
        setListener(MediaResource.CHRISTAMAS_ANIM_183);
        setListener(MediaResource.CHRISTAMAS_ANIM_184);
        setListener(MediaResource.CHRISTAMAS_ANIM_185);
        setListener(MediaResource.CHRISTAMAS_ANIM_186);
        setListener(MediaResource.CHRISTAMAS_ANIM_187);
        setListener(MediaResource.CHRISTAMAS_ANIM_188);
        setListener(MediaResource.CHRISTAMAS_ANIM_189);
        setListener(MediaResource.CHRISTAMAS_ANIM_190);

        // loop and zoom are set only after all frames are registered. zoom is read with
        // ResourceFiles.getAspectRatio from the themes path under the CHRISTAMAS_ANIM_190 key.
        loop = false;
        // Only the aspect ratio of the last registered resource sets zoom, so replacing or
        // removing CHRISTAMAS_ANIM_190 also changes the zoom.
        zoom = ResourceFiles.getAspectRatio(ResourceFiles.getThemesPath(), MediaResource.CHRISTAMAS_ANIM_190);
    }

}
