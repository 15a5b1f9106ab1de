/*
 * Adds a jitter effect after drawing by setting two integer offsets and a shapes texture as shader
 * inputs. frameThrottle limits how often the offsets are re-rolled. fetchUniforms looks up the
 * three uniform locations and also loads the SHAPES texture. It runs on every loadProgram, and
 * release deletes that texture. draw uses the pass's own mesh buffers instead of the vertex and
 * texture buffers passed in.
 */
package com.fennezo.editor.videostar_framework.effects;

import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.assets.ResourceFiles;
import com.fennezo.editor.videostar_framework.renderer.Throttle;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar_framework.gl.TextureWrapMode;

import java.nio.FloatBuffer;
import java.util.Random;

class GlitchFilter extends RenderPass {

    private int textureLocation;
    private int offsetHLocation;
    private int offsetVLocation;
    private int glitchTexture;
    private int offsetH;
    private int offsetV;
    private final float[] transformMatrix = new float[16];
    private final float[] overlayMatrix = new float[16];
    private final Random random = new Random();
    /**
     * Offsets change only when tick() returns true; on other draws the previous offsets are sent
     * again.
     */
    private final Throttle frameThrottle = Throttle.ofFps(20);

    GlitchFilter(FrameBufferRenderer renderer) {
        super(renderer, 37, 26, DrawPhase.POST_DRAW);
    }

    @Override
    public void loadProgram(boolean forceReload) {
        super.loadProgram(forceReload);
        // Uniform locations belong to program.program, so they are fetched again on every load.
        fetchUniforms();
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex, int vertexCount,
                     float[] texMatrix, FloatBuffer texBuffer, int textureId, int stride) {
        beforeDraw();
        applyTransform(mvpMatrix);
        // Uses this.mesh.vertexBuffer and this.mesh.textureCoordBuffer, so the vertexBuffer and
        // texBuffer arguments are ignored.
        glHelper.prepareBasicDraw(program, this.mvpMatrix, this.mesh.vertexBuffer, vertexCount, texMatrix, this.mesh.textureCoordBuffer, textureId, stride);
        bindUniforms();
        glHelper.drawBasicIndexedClear(program, mesh.indexCount, mesh.indexBuffer);
    }

    @Override
    public void release() {
        super.release();
        // Deletes only the texture most recently loaded by fetchUniforms.
        GlUtils.deleteTexture(glitchTexture);
    }

    @Override
    protected void beforeDraw() {
        if (frameThrottle.tick()) {
            // offsetH is 0, 1 or 2, and offsetV is 0 or 1. Both reach the shader as floats, for
            // example 2.0 and 1.0.
            offsetH = random.nextInt(3);
            offsetV = random.nextInt(2);
        }
    }

    @Override
    protected void bindUniforms() {
        GlUtils.setUniform1f(offsetHLocation, offsetH);
        GlUtils.setUniform1f(offsetVLocation, offsetV);
        // Binds to texture unit 1, which keeps unit 0 for the frame texture bound by
        // prepareBasicDraw. CLAMP_TO_EDGE stops sampling beyond [0,1] from wrapping.
        GlUtils.bindTexture(1, textureLocation, glitchTexture, TextureWrapMode.CLAMP_TO_EDGE);
    }

    @Override
    protected void fetchUniforms() {
        offsetHLocation = GlUtils.getUniformLocation(program.program, "cValueH");
        offsetVLocation = GlUtils.getUniformLocation(program.program, "cValueV");
        textureLocation = GlUtils.getUniformLocation(program.program, "sTexture0");
        // Each loadProgram call loads a fresh texture handle into glitchTexture.
        glitchTexture = ResourceFiles.loadTexture(ResourceFiles.getThemesPath(), MediaResource.SHAPES);
    }

}
