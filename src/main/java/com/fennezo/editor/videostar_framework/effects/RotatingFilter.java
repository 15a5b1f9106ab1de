/*
 * Post-draw pass that draws the FLARE themes texture as an overlay shifted across the frame. A 20
 * fps throttle steps an x translation from -1.5 to 1.5 and then wraps it. Each draw rebuilds the
 * overlay matrix from the orientation transform and that translation. Drawing uses the pass's own
 * mesh vertex and texture-coordinate buffers instead of the buffers passed in.
 */
package com.fennezo.editor.videostar_framework.effects;

import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.assets.ResourceFiles;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar_framework.gl.MatrixUtils;
import com.fennezo.editor.videostar_framework.gl.TextureWrapMode;
import com.fennezo.editor.videostar_framework.renderer.Throttle;

import java.nio.FloatBuffer;

class RotatingFilter extends RenderPass {
    private final float[] mvpMatrix12 = new float[16];
    private final float[] tmpMatrix = new float[16];

    private int valueHandle;
    private int textureHandle;
    private int mvpHandle;
    private int textureId;

    /**
     * Used as the x component of the overlay translation, stepping by 0.05 per tick within -1.5 to
     * 1.5.
     */
    private float angle = 0.0f;

    private final Throttle timer = Throttle.ofFps(20);

    RotatingFilter(final FrameBufferRenderer glHelper) {
        super(glHelper, 40, 29, DrawPhase.POST_DRAW);
    }

    private void updateRotation() {
        float mvp17Matrix2[] = new float[16];
        float mvpMatrix_s[] = new float[16];
        glHelper.applyTransform(1.0f, orientation, mvp17Matrix2);

        // Quarter-turn orientations mirror the translation, using x = -angle and y = 1 instead of
        // x = angle and y = -1.
        if (!orientation.isQuarterTurn()) {
            float[] app = new float[]{angle, -1.0f, 0.0f};
            MatrixUtils.setTranslation(app, mvpMatrix_s);
        } else {
            float[] app = new float[]{-angle, 1.0f, 0.0f};
            MatrixUtils.setTranslation(app, mvpMatrix_s);
        }
        // Orientation transform times translation, in that argument order, is written to
        // mvpMatrix12; the two 16-float arrays are allocated on each call.
        MatrixUtils.multiply(mvp17Matrix2, mvpMatrix_s, mvpMatrix12);
    }

    @Override
    public void loadProgram(final boolean forceLoad) {
        super.loadProgram(forceLoad);

        valueHandle = GlUtils.getUniformLocation(program.program, "cValue");
        textureHandle = GlUtils.getUniformLocation(program.program, "sTexture0");
        mvpHandle = GlUtils.getUniformLocation(program.program, "uOverlayMVPMatrix");
        textureId = ResourceFiles.loadTexture(ResourceFiles.getThemesPath(), MediaResource.FLARE);
    }

    @Override
    public void draw(final float[] mvpMatrix, final FloatBuffer vertexBuffer,
                     final int primitiveType, final int vertexCount, final float[] inputTexCoord,
                     final FloatBuffer texVertexBuffer, final int texVertexOffset, final int texVertexStride) {
        beforeDraw();
        applyTransform(mvpMatrix);
        // mesh.vertexBuffer and mesh.textureCoordBuffer replace the caller's buffers, so the
        // overlay geometry does not follow the input quad.
        glHelper.prepareBasicDraw(program, this.mvpMatrix, mesh.vertexBuffer, vertexCount, inputTexCoord, mesh.textureCoordBuffer, texVertexOffset, texVertexStride);
        bindUniforms();
        glHelper.drawBasicIndexedClear(program, mesh.indexCount, mesh.indexBuffer);
    }

    @Override
    protected void beforeDraw() {
        if(timer.tick()) {
            angle += 0.05f;
            // About 30 ticks from 0 carry the value past 1.5 and wrap it to -1.5; a full sweep of
            // 3 at 0.05 per tick takes 60 ticks, roughly 3 seconds at 20 fps.
            if (angle > 1.5f) {
                angle = -1.5f;
            }
        }
    }

    @Override
    protected void bindUniforms() {
        updateRotation();

        GlUtils.setUniform1f(valueHandle, 0.8f);
        GlUtils.bindTexture(1, textureHandle, textureId, TextureWrapMode.CLAMP_TO_EDGE);

        GlUtils.setUniformMatrix4(mvpHandle, 1, false, mvpMatrix12, 0);
    }
}
