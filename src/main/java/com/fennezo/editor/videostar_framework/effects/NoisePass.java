/*
 * Post-draw pass that blends an overlay texture from the themes folder over the frame, with a new
 * random strength on each draw. loadProgram also resolves three uniform locations and loads the
 * texture, and release deletes that texture again. Each draw picks a new alpha and sets up the
 * quad with the mesh's own buffers. It then rebuilds a rotation-and-aspect matrix for the overlay
 * from the current orientation, and uploads alpha, texture and matrix before drawing.
 */
package com.fennezo.editor.videostar_framework.effects;

import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.assets.ResourceFiles;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar_framework.gl.MatrixUtils;
import com.fennezo.editor.videostar_framework.gl.TextureWrapMode;

import java.nio.FloatBuffer;

class NoisePass extends RenderPass {

    private int overlayTextureId;
    private float randomAlpha = 1;
    /**
     * Kept apart from the inherited mvpMatrix: this matrix places the overlay texture, not the
     * frame geometry.
     */
    private final float[] mvpMatrix7 = new float[16];
    private final float[] modelMatrix = new float[16];
    private final float[] viewMatrix = new float[16];
    private int valueUniform;
    private int textureUniform;
    private int mvpUniform;

    NoisePass(FrameBufferRenderer helper) {
        super(helper, 34, 18, DrawPhase.POST_DRAW);
    }

    private void buildTransform() {
        MatrixUtils.setIdentity(viewMatrix);
        MatrixUtils.setIdentity(modelMatrix);
        // setOrientation must have been called before the first draw, or orientation is null here.
        // ANGLE_90 and ANGLE_270 rotate by −π/2 and divide x by the aspect ratio. ANGLE_0 and
        // ANGLE_180 rotate by +π/2 and divide y.
        if(orientation.isQuarterTurn()) {
            MatrixUtils.rotate(modelMatrix, viewMatrix, -1.570795F);
            // The scale divides one axis by the helper's aspect ratio; for example, a ratio of 2
            // halves the x extent.
            MatrixUtils.setScale(new float[]{1/glHelper.getAspectRatio(), 1, 1}, modelMatrix);
        }
        else {
            MatrixUtils.rotate(modelMatrix, viewMatrix, 1.570795F);
            MatrixUtils.setScale(new float[]{1, 1/glHelper.getAspectRatio(), 1}, modelMatrix);
        }
        MatrixUtils.multiply(viewMatrix, modelMatrix, mvpMatrix7);
    }

    @Override
    public void loadProgram(boolean source) {
        super.loadProgram(source);
        valueUniform = GlUtils.getUniformLocation(program.program, "cValue");
        textureUniform = GlUtils.getUniformLocation(program.program, "sTexture0");
        mvpUniform = GlUtils.getUniformLocation(program.program, "uOverlayMVPMatrix");
        overlayTextureId = ResourceFiles.loadTexture(ResourceFiles.getThemesPath(), MediaResource.LEAK_ADD_BLEND);
    }

    @Override
    public void draw(float[] baseMatrix, FloatBuffer inputData, int vtxStride, int vtxN, float[] uvMatrix, FloatBuffer uvData, int uvStride, int uvN) {
        beforeDraw();
        applyTransform(baseMatrix);
        glHelper.prepareBasicDraw(program, mvpMatrix, mesh.vertexBuffer, vtxN, uvMatrix, mesh.textureCoordBuffer, uvStride, uvN);
        // Rebuilt on every draw, so an orientation change takes effect on the next frame.
        buildTransform();
        bindUniforms();
        glHelper.drawBasicIndexedClear(program, mesh.indexCount, mesh.indexBuffer);
    }

    @Override
    public void release() {
        super.release();
        GlUtils.deleteTexture(overlayTextureId);
    }

    @Override
    protected void beforeDraw() {
        randomAlpha = (float)Math.random();
        // Maps Math.random()'s range [0, 1) to [0.2, 1.0), so the overlay never fades out
        // completely; for example, 0.5 becomes 0.6.
        randomAlpha = 0.2f + 0.8f*randomAlpha;
    }

    @Override
    protected void bindUniforms() {
        GlUtils.setUniform1f(valueUniform, randomAlpha);
        // Bound on texture unit 1 with clamp-to-edge wrapping, so coordinates outside 0..1 repeat
        // the border pixels.
        GlUtils.bindTexture(1, textureUniform, overlayTextureId, TextureWrapMode.CLAMP_TO_EDGE);
        GlUtils.setUniformMatrix4(mvpUniform, 1, false, mvpMatrix7, 0);
    }

}
