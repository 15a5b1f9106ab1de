package com.fennezo.editor.videostar.opengl;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.fennezo.editor.videostar.render.ShaderManager;
import com.fennezo.editor.videostar_framework.gl.BasicProgram;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.Quad;

/**
 * Draws one texture over the whole viewport through the pass-through program (pass shader 1),
 * as a GL_TEXTURE_2D or, when external, as a camera or decoder texture. Needs a current GL
 * context from construction to release.
 */
public class TextureDrawer {

    private final Quad quad = new Quad(ShapeType.FULL_RECTANGLE);
    private final int target;
    private BasicProgram program;

    public TextureDrawer() {
        this(false);
    }

    public TextureDrawer(boolean external) {
        target = external ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
        // The pass-through keeps samplerExternalOES in its pre-draw form and reads a 2D texture
        // in its other form.
        program = FrameBufferRenderer.setupBasicProgram(
                ShaderManager.getInstance().createProgram(1, external, !external));
    }

    /**
     * A new texture of this drawer's kind, with linear filtering and clamped edges; no storage is
     * allocated.
     */
    public int createTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(target, textures[0]);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    public void draw(float[] mvpMatrix, float[] texMatrix, int textureId) {
        GLES20.glUseProgram(program.program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, textureId);
        GLES20.glUniformMatrix4fv(program.mvpMatrixLocation, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(program.texMatrixLocation, 1, false, texMatrix, 0);
        GLES20.glEnableVertexAttribArray(program.positionLocation);
        GLES20.glVertexAttribPointer(program.positionLocation, 2, GLES20.GL_FLOAT, false,
                quad.getVertexStride(), quad.getVertexBuffer());
        GLES20.glEnableVertexAttribArray(program.texCoordLocation);
        GLES20.glVertexAttribPointer(program.texCoordLocation, 2, GLES20.GL_FLOAT, false,
                quad.getTexCoordStride(), quad.getTexCoordBuffer());
        // The quad's corners are in strip order.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(program.positionLocation);
        GLES20.glDisableVertexAttribArray(program.texCoordLocation);
        GLES20.glBindTexture(target, 0);
        GLES20.glUseProgram(0);
    }

    public void release() {
        if (program != null) {
            FrameBufferRenderer.deleteProgramAndShaders(program.program, program.vertexShader, program.fragmentShader);
            program = null;
        }
    }
}
