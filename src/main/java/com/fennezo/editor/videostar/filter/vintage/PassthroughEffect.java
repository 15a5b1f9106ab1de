/*
 * Draws its single pass directly, with no second effect draw, and builds its own shader in prepare
 * without calling the base prepare.
 */
package com.fennezo.editor.videostar.filter.vintage;

import com.fennezo.editor.videostar.render.ShaderManager;
import com.fennezo.editor.videostar.effect.DrawPhase;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlException;

import java.nio.FloatBuffer;

/**
 * An effect that draws its input unchanged.
 */
public class PassthroughEffect extends BaseEffect {

    public PassthroughEffect(FrameBufferRenderer glContext) {
        super(500, glContext);
    }

    /**
     * verticalCoordsVertices is ignored; the pass is the only draw, sent to the overlayHandle
     * target when the handle is above -1.
     */
    @Override
    public void draw(float[] vertexMatrix, FloatBuffer pVertex, int vertexOffset, int coordsPerVertex,
                     float[] texMatrix, FloatBuffer pTexCoord, int texOffset, int coordsPerTex,
                     boolean verticalCoordsVertices) {
        glContext.beginOffscreen(false);
        if (overlayHandle > -1) {
            glContext.bindTargetTexture(overlayHandle, rotation == 90 || rotation == 270);
        }
        pass.draw(vertexMatrix, pVertex, vertexOffset, coordsPerVertex, texMatrix, pTexCoord, texOffset, coordsPerTex);
        if (overlayHandle > -1) {
            glContext.unbindFramebufferTarget();
        }
    }

    /**
     * Reports false when loading throws a NullPointerException or GlException; textureHandle then
     * keeps the program from createLegacyProgram without the blend attributes.
     */
    @Override
    public boolean prepare() {
        boolean success = true;

        // Releasing first lets prepare be called again without keeping the previous program.
        if (textureHandle != null) {
            this.release();
        }

        // The second argument is true when the pass draws in the PRE_DRAW phase.
        textureHandle = ShaderManager.getInstance().
                createLegacyProgram(effectId, pass.getDrawStage() == DrawPhase.PRE_DRAW);
        try {
            pass.loadProgram(false);
            textureHandle = FrameBufferRenderer.setupBlendAttributes(textureHandle);
        } catch (NullPointerException | GlException e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }
}
