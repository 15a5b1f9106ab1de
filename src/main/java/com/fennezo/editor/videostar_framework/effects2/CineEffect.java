/*
 * Extends OverlayEffect with one integer uniform, rotation. Its location is looked up with the
 * parent's locations, and its value is set on every texture bind from the current draw phase and
 * orientation.
 */
package com.fennezo.editor.videostar_framework.effects2;

import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar_framework.effects.DrawPhase;

class CineEffect extends OverlayEffect {

    private int rotationLocation;

    CineEffect(FrameBufferRenderer context) {
        super(514, context, MediaResource.CINE_OVERLAY,
              MediaResource.CINE_TMAP);
    }

    @Override
    protected void loadLocations() {
        // The parent locations load first; the rotation lookup then reads texture.program.
        super.loadLocations();
        rotationLocation = GlUtils.getUniformLocation(texture.program, "rotation");
    }

    @Override
    protected void bindTextures() {
        super.bindTextures();

        int rotation = 0;

        // In the PRE_DRAW phase rotation is 1 only for a quarter turn that is not flipped in Y, so
        // a flipped quarter turn gives 0.
        if (pass.getDrawStage() == DrawPhase.PRE_DRAW) {
            rotation = !angle.isFlippedY() && angle.isQuarterTurn()
                       ? 1 : 0;
        } else {
            // Outside PRE_DRAW both flip cases give 1 exactly when the orientation is a quarter
            // turn.
            rotation = angle.isFlippedY()
                       ? angle.isQuarterTurn() ? 1 : 0
                       : angle.isQuarterTurn() ? 1 : 0;
        }

        GlUtils.setUniform1i(rotationLocation, rotation);
    }
}
