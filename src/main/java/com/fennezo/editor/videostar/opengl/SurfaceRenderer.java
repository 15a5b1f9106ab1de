package com.fennezo.editor.videostar.opengl;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * An EGL window surface of an EglCore over a Surface or a SurfaceTexture: the camera view, a
 * live-preview grid or an encoder's input surface; or an off-screen surface of a given size.
 */
public class SurfaceRenderer {

    private EglCore eglCore;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private final Object surface;
    private final boolean releaseSurface;

    /**
     * @param releaseSurface whether release() also releases the Surface
     */
    public SurfaceRenderer(EglCore eglCore, Surface surface, boolean releaseSurface) {
        this.eglCore = eglCore;
        this.surface = surface;
        this.releaseSurface = releaseSurface;
        this.eglSurface = eglCore.createWindowSurface(surface);
    }

    public SurfaceRenderer(EglCore eglCore, SurfaceTexture surfaceTexture) {
        this.eglCore = eglCore;
        this.surface = surfaceTexture;
        this.releaseSurface = false;
        this.eglSurface = eglCore.createWindowSurface(surfaceTexture);
    }

    /**
     * An off-screen surface; its EglCore needs FLAG_PBUFFER.
     */
    public SurfaceRenderer(EglCore eglCore, int width, int height) {
        this.eglCore = eglCore;
        this.surface = null;
        this.releaseSurface = false;
        this.eglSurface = eglCore.createOffscreenSurface(width, height);
    }

    public void makeCurrent() {
        eglCore.makeCurrent(eglSurface);
    }

    public boolean swapBuffers() {
        return eglCore.swapBuffers(eglSurface);
    }

    /**
     * The time of the next swapped frame, in nanoseconds, for an encoder's input surface.
     */
    public void setPresentationTime(long nsecs) {
        eglCore.setPresentationTime(eglSurface, nsecs);
    }

    public int getWidth() {
        return eglCore.querySurface(eglSurface, EGL14.EGL_WIDTH);
    }

    public int getHeight() {
        return eglCore.querySurface(eglSurface, EGL14.EGL_HEIGHT);
    }

    /**
     * Drops the EGL surface but keeps the Surface, so recreate can attach it to a new EglCore.
     */
    public void releaseEglSurface() {
        eglCore.releaseSurface(eglSurface);
        eglSurface = EGL14.EGL_NO_SURFACE;
    }

    /**
     * Makes the EGL surface again on newEglCore after releaseEglSurface.
     */
    public void recreate(EglCore newEglCore) {
        eglCore = newEglCore;
        eglSurface = eglCore.createWindowSurface(surface);
    }

    public void release() {
        releaseEglSurface();
        if (releaseSurface && surface instanceof Surface) {
            ((Surface) surface).release();
        }
    }
}
