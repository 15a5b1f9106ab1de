package com.fennezo.editor.videostar.transcode;

import android.opengl.GLES20;
import android.view.Surface;

import com.fennezo.editor.videostar.opengl.EglCore;
import com.fennezo.editor.videostar.opengl.SurfaceRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;

import java.nio.FloatBuffer;

/**
 * An EGL window surface, with its own GLES 2 context, over an encoder's input Surface. Frames drawn
 * while it is current are sent to the encoder by swapBuffers, stamped with the time set before.
 */
public class FrameTimer {
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = aPosition;\n" +
            "    vTextureCoord = aTextureCoord;\n" +
            "}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";
    /**
     * x, y, u, v of a quad drawn as a triangle strip. A bitmap texture has its first row at v = 0,
     * so v runs downwards.
     */
    private static final float[] QUAD = {
            -1f, -1f, 0f, 1f,
            1f, -1f, 1f, 1f,
            -1f, 1f, 0f, 0f,
            1f, 1f, 1f, 0f};

    private final EglCore eglCore;
    private final SurfaceRenderer window;
    private FloatBuffer quad;
    private int program;

    public FrameTimer(Surface surface) {
        eglCore = new EglCore(null, EglCore.FLAG_RECORDABLE);
        window = new SurfaceRenderer(eglCore, surface, true);
    }

    /**
     * Makes this surface and its context current on the calling thread.
     */
    public void makeCurrent() {
        window.makeCurrent();
    }

    /**
     * Draws a 2D texture (e.g. from a bitmap) over the whole surface.
     */
    public void drawFrame(int texture) {
        if (program == 0) {
            program = GlUtils.createProgram(VERTEX_SHADER, FRAGMENT_SHADER).program;
            quad = GlUtils.createFloatBuffer(QUAD);
        }
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        OutputSurface.bindQuad(program, quad);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Time of the next frame in nanoseconds.
     */
    public void setPresentationTime(long nanoseconds) {
        window.setPresentationTime(nanoseconds);
    }

    public boolean swapBuffers() {
        return window.swapBuffers();
    }

    /**
     * Frees the EGL objects and the encoder's Surface.
     */
    public void release() {
        window.release();
        eglCore.release();
    }
}
