/*
 * Base for one shader pass. It holds the renderer helper, the effect and shader ids, the draw
 * stage, the geometry (a quad unless a subclass replaces it), the program and a per-pass
 * transform. loadProgram must run before draw or release, because both use the program. Subclasses
 * call beforeDraw, fetchUniforms and bindUniforms from their own draw or loadProgram as needed.
 * applyTransform combines the caller's matrix with the pass's scale, translation and rotation into
 * mvpMatrix.
 */
package com.fennezo.editor.videostar_framework.effects;

import com.fennezo.editor.videostar_framework.gl.BasicProgram;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar.opengl.QuadGeometry;
import com.fennezo.editor.videostar_framework.gl.MatrixUtils;
import com.fennezo.editor.videostar_framework.renderer.Orientation;
import com.fennezo.editor.videostar_framework.renderer.RenderListener;
import com.fennezo.editor.videostar_framework.renderer.ShaderProvider;

import java.nio.FloatBuffer;

public abstract class RenderPass {
    private static final String TAG = RenderPass.class.getSimpleName();
    protected final DrawPhase drawStage;
    protected final FrameBufferRenderer glHelper;
    protected final int effectId;
    protected final int shaderId;
    protected Orientation orientation;
    protected QuadGeometry mesh;
    protected RenderListener listener;
    protected BasicProgram program;
    /**
     * Written by applyTransform and handed to the program by subclasses on each draw.
     */
    protected final float[] mvpMatrix = new float[16];

    /**
     * These default to the identity transform; in that case applyTransform just copies the
     * caller's matrix.
     */
    protected float scaleX = 1;
    protected float scaleY = 1;
    protected float scaleZ = 1;
    protected float translateX = 0;
    protected float translateY = 0;
    protected float rotation = 0;

    public RenderPass(FrameBufferRenderer helper, int effectId, int shaderId, DrawPhase drawStage) {
        this.glHelper = helper;
        this.effectId = effectId;
        this.shaderId = shaderId;
        this.drawStage = drawStage;
        this.mesh = QuadGeometry.create();
    }

    public DrawPhase getDrawStage() {
        return drawStage;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public void loadProgram(boolean source) {
        // A reload first releases the old program, so its GL objects are deleted before the
        // reference is replaced.
        if(program != null) {
            release();
        }
        // Pre-draw passes ask for preDraw true, and ShaderProvider then keeps the external
        // sampler; for post-draw passes, source decides whether it becomes sampler2D.
        program = ShaderProvider.getInstance().getProgram(shaderId, drawStage == DrawPhase.PRE_DRAW, source);
        program = FrameBufferRenderer.setupBasicProgram(program);
    }

    protected void beforeDraw() { }

    public abstract void draw(float[] baseMatrix, FloatBuffer inputData, int vtxStride, int vtxN, float[] uvMatrix, FloatBuffer uvData, int uvStride, int uvN);

    /**
     * Requires a loaded program; afterwards program is null until loadProgram runs again, so a
     * second release without a reload would fail.
     */
    public void release() {
        FrameBufferRenderer.deleteProgramAndShaders(program.program, program.vertexShader, program.fragmentShader);
        program = null;
    }

    protected void fetchUniforms() { }

    protected void bindUniforms() { }

    protected void applyTransform(float[] mvpMatrix) {
        MatrixUtils.setIdentity(this.mvpMatrix);

        boolean transformed = false;

        if(scaleX != 1 || scaleY != 1 || scaleZ != 1) {
            float scale[] = new float[16];
            MatrixUtils.setScale(new float[]{scaleX * scaleY, scaleX * scaleZ, 1}, scale);
            MatrixUtils.multiply(scale, mvpMatrix, this.mvpMatrix);
            transformed = true;
        }
        if(translateX != 0 || translateY != 0) {
            float translate[] = new float[16];
            MatrixUtils.setTranslation(new float[]{-translateX, -translateY, 0}, translate);
            MatrixUtils.multiply(this.mvpMatrix, translate, this.mvpMatrix);
            transformed = true;
        }
        if(rotation != 0) {
            float rotZ[] = new float[16];
            MatrixUtils.setRotationZ(-rotation, rotZ);
            // The product is written into this.mvpMatrix, so the left operand is copied to tmp
            // first to keep the inputs apart from the output.
            float[] tmp = new float[16];
            MatrixUtils.copy(this.mvpMatrix, tmp);
            MatrixUtils.multiply(tmp, rotZ, this.mvpMatrix);
            transformed = true;
        }
        // When every transform field is at its default, the caller's matrix passes through
        // unchanged.
        if(!transformed) {
            System.arraycopy(mvpMatrix, 0, this.mvpMatrix, 0, 16);
        }
    }

    public void setListener(RenderListener listener) {
        this.listener = listener;
    }

}
