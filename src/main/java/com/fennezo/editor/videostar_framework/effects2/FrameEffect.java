/*
 * Abstract base for GL frame effects. It holds the shader program (texture), a quad geometry,
 * orientation state and the render pass, and it wraps each subclass draw in prepare and release. A
 * caller must call setPass before prepare, because prepare reads the pass's draw stage to pick the
 * program and to set initialized. Subclass draw methods use initialized to tell their first call
 * apart, and use transformIndex and orientation to decide whether a target texture is bound.
 */
package com.fennezo.editor.videostar_framework.effects2;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar.opengl.QuadGeometry;
import com.fennezo.editor.videostar_framework.gl.GlException;
import com.fennezo.editor.videostar_framework.gl.Texture;
import com.fennezo.editor.videostar_framework.renderer.Orientation;
import com.fennezo.editor.videostar_framework.renderer.ShaderProvider;
import com.fennezo.editor.videostar_framework.effects.DrawPhase;
import com.fennezo.editor.videostar_framework.effects.RenderPass;

import java.nio.FloatBuffer;

public abstract class FrameEffect {

    private static final String TAG = FrameEffect.class.getSimpleName();

    protected final FrameBufferRenderer context;
    protected Texture texture;
    protected QuadGeometry geometry;
    protected Orientation angle;
    /**
     * -1 means there is no target; subclasses bind a target texture only while this is above -1.
     */
    protected int transformIndex = -1;
    protected RenderPass pass;
    /**
     * prepare sets this to true only in the PRE_DRAW stage, so subclasses skip their first-call
     * path there.
     */
    protected boolean initialized;
    /**
     * In degrees. Subclasses treat 90 and 270 as rotated when they bind the target texture.
     */
    protected int orientation;
    protected final int id;

    public FrameEffect(int id, FrameBufferRenderer context) {
        this.id = id;
        this.context = context;
        this.geometry = QuadGeometry.create();
        this.angle = Orientation.ANGLE_0;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setTransformIndex(int index, int width, int height) {
        transformIndex = index;
    }

    public void setPass(RenderPass pass) {
        this.pass = pass;
    }

    public void setAngle(Orientation angle) {
        this.angle = angle;
    }

    /**
     * isPaused is passed through unchanged, and each subclass gives it a meaning:
     * MetalChaplinEffect treats it as paused, SnowfallEffect as rewinding.
     */
    public abstract void draw(
            float[] matrix, FloatBuffer snowmanVerticies, int i, int vertexCount,
            float[] textureTransform, FloatBuffer snowmanTextureCoords,
            int textureId, int texStride, boolean isPaused);

    public boolean prepare() {
        boolean success = true;

        // Releasing first deletes the previous program's shaders, so calling prepare again
        // rebuilds from scratch.
        if (texture != null) {
            release();
        }

        initialized = pass.getDrawStage() == DrawPhase.PRE_DRAW;

        // The program is selected by effect id and by whether the stage is PRE_DRAW.
        texture = ShaderProvider.getInstance()
                .getLegacyProgram(id, pass.getDrawStage() == DrawPhase.PRE_DRAW);

        try {
            pass.loadProgram(true);
            texture = FrameBufferRenderer.setupBlendAttributes(texture);
        } catch (GlException exception) {
            success = false;
        }

        return success;
    }

    /**
     * Reads texture.program, so it needs texture to be set; after it returns texture is null.
     */
    public void release() {
        FrameBufferRenderer.deleteProgramAndShaders(texture.program,
                                                    texture.vertexShader, texture.fragmentShader);
        texture = null;
    }
}
