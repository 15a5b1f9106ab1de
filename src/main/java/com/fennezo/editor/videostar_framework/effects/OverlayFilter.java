/*
 * Sweeps a shadow texture across the frame after drawing. beforeDraw moves a horizontal offset on
 * a throttle. buildOverlayMatrix turns that offset into a translate, rotate and scale matrix that
 * depends on orientation and aspect ratio. bindUniforms uploads that matrix, a constant 0.7 and
 * the SHADOW texture. loadProgram fetches the uniform locations and loads the texture, and release
 * deletes it.
 */
package com.fennezo.editor.videostar_framework.effects;

import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.assets.ResourceFiles;
import com.fennezo.editor.videostar_framework.renderer.Throttle;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar_framework.gl.MatrixUtils;
import com.fennezo.editor.videostar_framework.gl.TextureWrapMode;

import java.nio.FloatBuffer;

class OverlayFilter extends RenderPass {

    private int textureLocation;
    private int cValueLocation;
    private int overlayTexture;
    private int mvpLocation;
    /**
     * Holds the finished overlay matrix; draw rebuilds it before every uniform upload.
     */
    private final float[] mvpMatrix9 = new float[16];
    private final float[] viewMatrix = new float[16];
    private final float[] projectionMatrix = new float[16];
    private final float[] tempMatrix = new float[16];
    /**
     * Starts at 1 and steps down by 0.24 per throttle tick. Starting from 1, it reaches -1.64
     * after 11 ticks, passes -1.5 and resets to 1.2. From 1.2 it takes 12 ticks to reach -1.68 and
     * reset again.
     */
    private float offsetX = 1;
    private final Throttle frameThrottle = Throttle.ofFps(30);

    OverlayFilter(FrameBufferRenderer renderer) {
        super(renderer, 31, 18, DrawPhase.POST_DRAW);
    }

    // translate by the current offset, then rotate and scale according to the orientation
    private void buildOverlayMatrix() {
        MatrixUtils.setIdentity(projectionMatrix);
        MatrixUtils.setIdentity(viewMatrix);
        MatrixUtils.setTranslation(new float[]{-offsetX, -0f, 0}, tempMatrix);
        MatrixUtils.multiply(projectionMatrix, tempMatrix, viewMatrix);
        if (orientation.isQuarterTurn()) {
            // Both branches turn by a quarter turn (about pi/2 radians) in opposite directions.
            // The scale splits the aspect ratio across a different axis in each branch. With an
            // aspect ratio of 2, a quarter turn gives a scale of (0.5, 2), and otherwise (1, 1).
            MatrixUtils.rotate(viewMatrix, projectionMatrix, -1.570795f);
            MatrixUtils.setScale(new float[]{1.0f / glHelper.getAspectRatio(), 2.0f, 1f}, viewMatrix);
        } else {
            MatrixUtils.rotate(viewMatrix, projectionMatrix, 1.570795f);
            MatrixUtils.setScale(new float[]{1.0f, 2.0f / glHelper.getAspectRatio(), 1f}, viewMatrix);
        }
        MatrixUtils.multiply(projectionMatrix, viewMatrix, mvpMatrix9);
    }


    @Override
    public void loadProgram(boolean forceReload) {
        super.loadProgram(forceReload);
        cValueLocation = GlUtils.getUniformLocation(program.program, "cValue");
        textureLocation = GlUtils.getUniformLocation(program.program, "sTexture0");
        mvpLocation = GlUtils.getUniformLocation(program.program, "uOverlayMVPMatrix");
        // Each load allocates a new texture handle, and release frees the current one.
        overlayTexture = ResourceFiles.loadTexture(ResourceFiles.getThemesPath(), MediaResource.SHADOW);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex, int vertexCount,
                     float[] texMatrix, FloatBuffer texBuffer, int textureId, int stride) {
        beforeDraw();
        applyTransform(mvpMatrix);
        glHelper.prepareBasicDraw(program, this.mvpMatrix, this.mesh.vertexBuffer, vertexCount, texMatrix, this.mesh.textureCoordBuffer, textureId, stride);
        // Built before bindUniforms so the upload uses the offset just changed by beforeDraw.
        buildOverlayMatrix();
        bindUniforms();
        glHelper.drawBasicIndexedClear(program, mesh.indexCount, mesh.indexBuffer);
    }

    @Override
    public void release() {
        super.release();
        GlUtils.deleteTexture(overlayTexture);
    }

    @Override
    protected void beforeDraw() {
        if (frameThrottle.tick()) {
            offsetX -= 0.24f;
            if (offsetX <= -1.5f) {
                offsetX = 1.2f;
            }
        }
    }

    @Override
    protected void bindUniforms() {
        GlUtils.setUniform1f(cValueLocation, .7f);
        // REPEAT tiles the shadow, so coordinates pushed outside [0,1] by the offset still sample
        // the texture.
        GlUtils.bindTexture(1, textureLocation, overlayTexture, TextureWrapMode.REPEAT);
        GlUtils.setUniformMatrix4(mvpLocation, 1, false, mvpMatrix9, 0);
    }

}
