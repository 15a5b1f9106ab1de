/*
 * Sets up one EGL display and GLES 2 context, and wraps the EGL calls this package makes on
 * surfaces of that context: making window or pbuffer surfaces, making one current, swapping,
 * stamping presentation time and querying attributes. Every method uses the display, config or
 * context the constructor stored, so the constructor must finish first. release resets all three
 * to empty values. Setup failures throw GlException, while swapBuffers reports failure only
 * through its return value.
 */
package com.fennezo.editor.videostar.opengl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

import com.fennezo.editor.videostar_framework.gl.GlException;

/**
 * One EGL display and GLES 2 context, optionally sharing another context's objects. Its
 * surfaces are made by SurfaceRenderer. With FLAG_RECORDABLE the config can feed a
 * MediaCodec input surface; with FLAG_PBUFFER it makes off-screen surfaces instead of windows.
 */
public class EglCore {

    public static final int FLAG_RECORDABLE = 1;
    public static final int FLAG_PBUFFER = 2;

    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLConfig config;

    /**
     * @param sharedContext context whose textures this one shares, or null
     * @param flags         FLAG_RECORDABLE, FLAG_PBUFFER or 0
     */
    public EglCore(EGLContext sharedContext, int flags) {
        // A null share becomes EGL_NO_CONTEXT, which EGL takes as no sharing.
        if (sharedContext == null) {
            sharedContext = EGL14.EGL_NO_CONTEXT;
        }
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == EGL14.EGL_NO_DISPLAY) {
            throw new GlException("unable to get EGL14 display");
        }
        int[] version = new int[2];
        // eglInitialize writes the major version into version[0] and the minor into version[1]. On
        // failure the display is reset so that release skips teardown.
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            display = EGL14.EGL_NO_DISPLAY;
            throw new GlException("unable to initialize EGL14");
        }
        // Without FLAG_RECORDABLE the recordable key becomes EGL_NONE, which ends the list there,
        // and the trailing 1 is never read. One array thus serves both cases.
        int[] attribList = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, (flags & FLAG_PBUFFER) != 0 ? EGL14.EGL_PBUFFER_BIT : EGL14.EGL_WINDOW_BIT,
                (flags & FLAG_RECORDABLE) != 0 ? EGLExt.EGL_RECORDABLE_ANDROID : EGL14.EGL_NONE, 1,
                EGL14.EGL_NONE
        };
        // Only one slot is offered, so the first config EGL ranks is taken. A count below 1 means
        // no config met the attributes.
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(display, attribList, 0, configs, 0, configs.length, numConfigs, 0)
                || numConfigs[0] < 1) {
            throw new GlException("unable to find a suitable EGLConfig");
        }
        config = configs[0];
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        context = EGL14.eglCreateContext(display, config, sharedContext, contextAttribs, 0);
        // eglCreateContext returns EGL_NO_CONTEXT instead of throwing, so the error is read here.
        checkEglError("eglCreateContext");
    }

    /**
     * Destroys the context and lets the display go. Surfaces made for it must be released first.
     */
    public void release() {
        if (display != EGL14.EGL_NO_DISPLAY) {
            // The context is unbound from this thread first, so destroying it takes effect at
            // once.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
        config = null;
    }

    /**
     * The config allows window surfaces only when FLAG_PBUFFER was off.
     */
    EGLSurface createWindowSurface(Object surface) {
        int[] surfaceAttribs = {EGL14.EGL_NONE};
        EGLSurface eglSurface = EGL14.eglCreateWindowSurface(display, config, surface, surfaceAttribs, 0);
        checkEglError("eglCreateWindowSurface");
        if (eglSurface == null) {
            throw new GlException("surface was null");
        }
        return eglSurface;
    }

    /**
     * Width and height are in pixels. The config allows pbuffers only with FLAG_PBUFFER.
     */
    EGLSurface createOffscreenSurface(int width, int height) {
        int[] surfaceAttribs = {EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE};
        EGLSurface eglSurface = EGL14.eglCreatePbufferSurface(display, config, surfaceAttribs, 0);
        checkEglError("eglCreatePbufferSurface");
        if (eglSurface == null) {
            throw new GlException("surface was null");
        }
        return eglSurface;
    }

    void releaseSurface(EGLSurface eglSurface) {
        EGL14.eglDestroySurface(display, eglSurface);
    }

    void makeCurrent(EGLSurface eglSurface) {
        if (!EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context)) {
            throw new GlException("eglMakeCurrent failed");
        }
    }

    boolean swapBuffers(EGLSurface eglSurface) {
        return EGL14.eglSwapBuffers(display, eglSurface);
    }

    void setPresentationTime(EGLSurface eglSurface, long nsecs) {
        EGLExt.eglPresentationTimeANDROID(display, eglSurface, nsecs);
    }

    /**
     * A failed query leaves value[0] at its initial 0, so the caller gets 0.
     */
    int querySurface(EGLSurface eglSurface, int what) {
        int[] value = new int[1];
        EGL14.eglQuerySurface(display, eglSurface, what, value, 0);
        return value[0];
    }

    /**
     * eglGetError reports the last EGL call on this thread, so it must follow the call it checks.
     */
    private static void checkEglError(String msg) {
        int error = EGL14.eglGetError();
        if (error != EGL14.EGL_SUCCESS) {
            throw new GlException(msg + ": EGL error: 0x" + Integer.toHexString(error));
        }
    }
}
