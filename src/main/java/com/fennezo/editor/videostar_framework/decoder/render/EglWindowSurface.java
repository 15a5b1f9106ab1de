package com.fennezo.editor.videostar_framework.decoder.render;

import android.opengl.GLES20;
import android.view.Surface;

import com.fennezo.editor.videostar.opengl.EglCore;
import com.fennezo.editor.videostar.opengl.SurfaceRenderer;
import com.fennezo.editor.videostar.opengl.TextureDrawer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar_framework.gl.MatrixUtils;

/**
 * Its own recordable EGL context over an encoder's input surface, where a reverse pass draws its
 * frames back from bitmaps.
 */
class EglWindowSurface {

    private final EglCore eglCore;
    private final SurfaceRenderer window;
    private final int width;
    private final int height;
    private final float[] mvpMatrix = new float[16];
    private TextureDrawer drawer;

    /**
     * @param rotation degrees the frames are turned by when drawn
     */
    EglWindowSurface(Surface surface, int width, int height, int rotation) {
        this.eglCore = new EglCore(null, EglCore.FLAG_RECORDABLE);
        this.window = new SurfaceRenderer(eglCore, surface, true);
        this.width = width;
        this.height = height;
        MatrixUtils.setRotationZ((float) Math.toRadians(-rotation), mvpMatrix);
    }

    /**
     * Makes the context current on the calling thread; the first call also builds the program.
     */
    void makeCurrent() {
        window.makeCurrent();
        if (drawer == null) {
            drawer = new TextureDrawer();
        }
    }

    /**
     * Draws a GL_TEXTURE_2D over the whole surface.
     */
    void drawFrame(int texture) {
        GLES20.glViewport(0, 0, width, height);
        drawer.draw(mvpMatrix, GlUtils.IDENTITY_MATRIX, texture);
    }

    void setPresentationTime(long nsecs) {
        window.setPresentationTime(nsecs);
    }

    void swapBuffers() {
        window.swapBuffers();
    }

    /**
     * Frees the drawer's program, the window surface with the encoder's input Surface, and the
     * EGL context.
     */
    void release() {
        makeCurrent();
        drawer.release();
        window.release();
        eglCore.release();
    }
}
