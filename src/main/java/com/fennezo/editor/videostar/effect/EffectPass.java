/*
 * Holds the state that effect passes share and manages the program lifecycle around an abstract
 * draw. A pass is built with a renderer, two integer keys and a draw phase. Subclass draws rely on
 * shaderProgram, which loadProgram sets and releaseProgram deletes and nulls. In draw, subclasses
 * call applyTransform to fill mvpMatrix from the scale, translation and rotation fields. They may
 * also override the onPrepare, onBindUniforms and onAfterDraw hooks, which do nothing here. The
 * owner pushes orientation and strength in through the setters.
 */
package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar.opengl.QuadGeometry;
import com.fennezo.editor.videostar_framework.gl.BasicProgram;
import com.fennezo.editor.videostar.render.Orientation;
import com.fennezo.editor.videostar.render.RenderCallback;
import com.fennezo.editor.videostar.render.ShaderManager;
import com.fennezo.editor.videostar_framework.gl.MatrixUtils;

import java.nio.FloatBuffer;

public abstract class EffectPass {

    private static final String TAG = EffectPass.class.getSimpleName();

    protected final DrawPhase drawStage;
    /**
     * A 4x4 matrix in 16 floats, rebuilt by every applyTransform call and handed to the renderer
     * as the draw's matrix.
     */
    protected final float[] mvpMatrix = new float[16];
    protected final FrameBufferRenderer glRenderer;
    protected final int effectId;
    /**
     * Holds the constructor's second key, which loadProgram passes to ShaderManager.createProgram
     * to pick the shader sources. The first key is kept in effectId.
     */
    protected final int shaderId;
    protected BasicProgram shaderProgram;
    protected QuadGeometry mesh;
    protected Orientation orientation;
    /**
     * Starts at 0. setOrientationAndStrength replaces it and getStrength reads it back.
     */
    protected float strength;
    protected RenderCallback callback;
    /**
     * The scale factors default to 1 and the offsets and angle to 0, which are the values
     * applyTransform treats as no transform.
     */
    protected float globalScale = 1.0f;
    protected float scaleX = 1.0f;
    protected float scaleY = 1.0f;
    protected float translateX = 0;
    protected float translateY = 0;
    protected float rotationAngle = 0f;


    public EffectPass(FrameBufferRenderer renderer, int shaderKey, int programType, DrawPhase drawStage) {
        this.glRenderer = renderer;
        this.effectId = shaderKey;
        this.shaderId = programType;
        this.drawStage = drawStage;
        this.mesh = QuadGeometry.create();
        this.strength = 0f;
    }

    public long getDurationUs() {
        // -1 means no duration. VideoRenderer.getEffectDuration passes it on.
        return -1;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public void setOrientationAndStrength(Orientation orientation, float strength) {
        this.orientation = orientation;
        this.strength = strength;
    }

    public void setCallback(RenderCallback callback) {
        this.callback = callback;
    }

    public void loadProgram(boolean isExternalTexture) {
        // Tear down any previously loaded program before creating a fresh one.
        if (shaderProgram != null) {
            releaseProgram();
        }

        // The PRE_DRAW test becomes createProgram's isPaused flag. As a result, only a pass that
        // is not pre-draw and is asked for an external texture gets samplerExternalOES swapped for
        // sampler2D in its fragment shader.
        shaderProgram = ShaderManager.getInstance()
                .createProgram(shaderId, drawStage == DrawPhase.PRE_DRAW, isExternalTexture);
        // The program returned by setupBasicProgram replaces the one just built, so shaderProgram
        // refers to the set-up instance.
        shaderProgram = FrameBufferRenderer.setupBasicProgram(shaderProgram);
    }

    protected void onPrepare() {
        // Override in subclasses to add effect-specific preparation logic.
    }

    public abstract void draw(float[] texMatrix, FloatBuffer vtxBuffer, int vtxStride,
                              int coordsPerVertex, float[] texCoords, FloatBuffer texCoordBuffer,
                              int texStride, int texOffset);

    protected void onBindUniforms() {
        // Override in subclasses to set shader uniform variables before drawing.
    }

    protected void onAfterDraw() {
        // Hook for subclasses; does nothing by default.
    }

    public DrawPhase getDrawStage() {
        return drawStage;
    }

    /**
     * Composes the stored scale, translation and rotation into {@link #mvpMatrix}.
     * The base matrix is used with the scale; if no transform is set it is copied unchanged.
     */
    protected void applyTransform(float[] baseMatrix) {
        boolean modified = false;
        MatrixUtils.setIdentity(mvpMatrix);

        // Scale is applied only when some factor differs from 1. Each axis factor is the global
        // scale times that axis scale: globalScale 2 with scaleX 1.5 gives 3 on x, while z stays
        // 1. The scale matrix times baseMatrix goes into mvpMatrix.
        if (globalScale != 1.0f || scaleX != 1.0f || scaleY != 1.0f) {
            float[] scaleMatrix = new float[16];
            float[] scaleVec = new float[]{
                    globalScale * scaleX,
                    globalScale * scaleY,
                    1.0f
            };
            MatrixUtils.setScale(scaleVec, scaleMatrix);
            MatrixUtils.multiply(scaleMatrix, baseMatrix, mvpMatrix);
            modified = true;
        }

        // Offsets enter negated, so translateX 0.25 moves x by -0.25. The translation multiplies
        // onto whatever mvpMatrix holds, which is identity if no scale was set.
        if (translateX != 0 || translateY != 0) {
            float[] translateMatrix = new float[16];
            float[] translateVec = new float[]{
                    -translateX,
                    -translateY,
                    0.0f
            };
            MatrixUtils.setTranslation(translateVec, translateMatrix);
            MatrixUtils.multiply(mvpMatrix, translateMatrix, mvpMatrix);
            modified = true;
        }

        if (rotationAngle != 0f) {
            float[] rotateMatrix = new float[16];
            // The angle is negated before the z-axis rotation is built.
            MatrixUtils.setRotationZ(-rotationAngle, rotateMatrix);

            float[] tempMatrix = new float[16];
            // The product reads from a copy, so mvpMatrix is written without also being an input.
            MatrixUtils.copy(mvpMatrix, tempMatrix);
            MatrixUtils.multiply(tempMatrix, rotateMatrix, mvpMatrix);
            modified = true;
        }

        // baseMatrix reaches mvpMatrix only through the scale step or this copy. With only a
        // translation or rotation set, the result starts from identity instead.
        if (!modified) {
            System.arraycopy(baseMatrix, 0, mvpMatrix, 0, 16);
        }
    }

    public float getStrength() {
        return strength;
    }

    public void releaseProgram() {
        // Nulling shaderProgram makes a second call, and loadProgram's own teardown, do nothing
        // when no program is loaded.
        if (shaderProgram != null) {
            FrameBufferRenderer.deleteProgramAndShaders(shaderProgram.program,
                    shaderProgram.vertexShader,
                    shaderProgram.fragmentShader);
            shaderProgram = null;
        }
    }

}
