/*
 * Configures an animation effect built on FrameSequenceFilter from a fixed list of CHRISTAMAS_ANIM
 * resources. The constructor passes the renderer and the constant 46 to the superclass and turns
 * on useBitmaps once. resetFrames hands resources 120 through 190 to setCallback one call at a
 * time, in ascending order. It then sets two more inherited fields: looping to false, and
 * scaleFactor from the aspect ratio of the last resource. Every field this class touches is
 * inherited; it declares none of its own.
 */
package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.assets.ResourceFiles;

/**
 * Package-private, so only classes in this package can construct it; besides the constructor it
 * overrides only resetFrames.
 */
class ChristmasAnimation extends FrameSequenceFilter {
    ChristmasAnimation(FrameBufferRenderer context) {
        // The renderer and 46 are handed straight to FrameSequenceFilter; this class keeps no
        // reference to either.
        super(context, 46);
        // Set in the constructor rather than in resetFrames, so a reset does not set it again.
        this.useBitmaps = true;
    }

    /**
     * Each run issues all 71 setCallback calls again without clearing anything first, then
     * re-applies looping and scaleFactor.
     */
    @Override
    protected void resetFrames() {
        // Resources go in ascending numeric order, 120 to 190 inclusive, which is 190 - 120 + 1 =
        // 71 calls; inserting, removing or reordering a line changes what setCallback receives and
        // in which order.
        setCallback(MediaResource.CHRISTAMAS_ANIM_120);
        setCallback(MediaResource.CHRISTAMAS_ANIM_121);
        setCallback(MediaResource.CHRISTAMAS_ANIM_122);
        setCallback(MediaResource.CHRISTAMAS_ANIM_123);
        setCallback(MediaResource.CHRISTAMAS_ANIM_124);
        setCallback(MediaResource.CHRISTAMAS_ANIM_125);
        setCallback(MediaResource.CHRISTAMAS_ANIM_126);
        setCallback(MediaResource.CHRISTAMAS_ANIM_127);
        setCallback(MediaResource.CHRISTAMAS_ANIM_128);
        setCallback(MediaResource.CHRISTAMAS_ANIM_129);
        setCallback(MediaResource.CHRISTAMAS_ANIM_130);
        setCallback(MediaResource.CHRISTAMAS_ANIM_131);
        setCallback(MediaResource.CHRISTAMAS_ANIM_132);
        setCallback(MediaResource.CHRISTAMAS_ANIM_133);
        setCallback(MediaResource.CHRISTAMAS_ANIM_134);
        setCallback(MediaResource.CHRISTAMAS_ANIM_135);
        setCallback(MediaResource.CHRISTAMAS_ANIM_136);
        setCallback(MediaResource.CHRISTAMAS_ANIM_137);
        setCallback(MediaResource.CHRISTAMAS_ANIM_138);
        setCallback(MediaResource.CHRISTAMAS_ANIM_139);
        setCallback(MediaResource.CHRISTAMAS_ANIM_140);
        setCallback(MediaResource.CHRISTAMAS_ANIM_141);
        setCallback(MediaResource.CHRISTAMAS_ANIM_142);
        setCallback(MediaResource.CHRISTAMAS_ANIM_143);
        setCallback(MediaResource.CHRISTAMAS_ANIM_144);
        setCallback(MediaResource.CHRISTAMAS_ANIM_145);
        setCallback(MediaResource.CHRISTAMAS_ANIM_146);
        setCallback(MediaResource.CHRISTAMAS_ANIM_147);
        setCallback(MediaResource.CHRISTAMAS_ANIM_148);
        setCallback(MediaResource.CHRISTAMAS_ANIM_149);
        setCallback(MediaResource.CHRISTAMAS_ANIM_150);
        setCallback(MediaResource.CHRISTAMAS_ANIM_151);
        setCallback(MediaResource.CHRISTAMAS_ANIM_152);
        setCallback(MediaResource.CHRISTAMAS_ANIM_153);
        setCallback(MediaResource.CHRISTAMAS_ANIM_154);
        setCallback(MediaResource.CHRISTAMAS_ANIM_155);
        setCallback(MediaResource.CHRISTAMAS_ANIM_156);
        setCallback(MediaResource.CHRISTAMAS_ANIM_157);
        setCallback(MediaResource.CHRISTAMAS_ANIM_158);
        setCallback(MediaResource.CHRISTAMAS_ANIM_159);
        setCallback(MediaResource.CHRISTAMAS_ANIM_160);
        setCallback(MediaResource.CHRISTAMAS_ANIM_161);
        setCallback(MediaResource.CHRISTAMAS_ANIM_162);
        setCallback(MediaResource.CHRISTAMAS_ANIM_163);
        setCallback(MediaResource.CHRISTAMAS_ANIM_164);
        setCallback(MediaResource.CHRISTAMAS_ANIM_165);
        setCallback(MediaResource.CHRISTAMAS_ANIM_166);
        setCallback(MediaResource.CHRISTAMAS_ANIM_167);
        setCallback(MediaResource.CHRISTAMAS_ANIM_168);
        setCallback(MediaResource.CHRISTAMAS_ANIM_169);
        setCallback(MediaResource.CHRISTAMAS_ANIM_170);
        setCallback(MediaResource.CHRISTAMAS_ANIM_171);
        setCallback(MediaResource.CHRISTAMAS_ANIM_172);
        setCallback(MediaResource.CHRISTAMAS_ANIM_173);
        setCallback(MediaResource.CHRISTAMAS_ANIM_174);
        setCallback(MediaResource.CHRISTAMAS_ANIM_175);
        setCallback(MediaResource.CHRISTAMAS_ANIM_176);
        setCallback(MediaResource.CHRISTAMAS_ANIM_177);
        setCallback(MediaResource.CHRISTAMAS_ANIM_178);
        setCallback(MediaResource.CHRISTAMAS_ANIM_179);
        setCallback(MediaResource.CHRISTAMAS_ANIM_180);
        setCallback(MediaResource.CHRISTAMAS_ANIM_181);
        setCallback(MediaResource.CHRISTAMAS_ANIM_182);
        setCallback(MediaResource.CHRISTAMAS_ANIM_183);
        setCallback(MediaResource.CHRISTAMAS_ANIM_184);
        setCallback(MediaResource.CHRISTAMAS_ANIM_185);
        setCallback(MediaResource.CHRISTAMAS_ANIM_186);
        setCallback(MediaResource.CHRISTAMAS_ANIM_187);
        setCallback(MediaResource.CHRISTAMAS_ANIM_188);
        setCallback(MediaResource.CHRISTAMAS_ANIM_189);
        // The last resource in the list, and also the one measured for scaleFactor below, so
        // appending a later resource means updating that line too.
        setCallback(MediaResource.CHRISTAMAS_ANIM_190);
        // Written on every reset, so looping is false after each run of this method.
        this.looping = false;
        // Only CHRISTAMAS_ANIM_190 is measured, looked up under the themes path, so the other 70
        // resources have no influence on scaleFactor.
        this.scaleFactor = ResourceFiles.getAspectRatio(ResourceFiles.getThemesPath(), MediaResource.CHRISTAMAS_ANIM_190);
    }
}
