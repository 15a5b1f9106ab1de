package com.fennezo.editor.videostar.thumbnails;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.view.Surface;

import com.fennezo.editor.videostar.transcode.OutputSurface;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Grabs decoded video frames as bitmaps: a decoder renders into getSurface(), and each frame is
 * drawn, rotated by the given angle in radians, into an off-screen EGL surface of the given size
 * and read back.
 */
public class EglFrameGrabber {
    private final int width;
    private final int height;
    private final float[] rotationMatrix = new float[16];
    private final ByteBuffer pixels;
    private EGLDisplay display;
    private EGLContext context;
    private EGLSurface eglSurface;
    private OutputSurface output;

    public EglFrameGrabber(int width, int height, float rotation) {
        this.width = width;
        this.height = height;
        setRotation(rotation);
        pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.LITTLE_ENDIAN);
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(display, version, 0, version, 1);
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0);
        context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        eglSurface = EGL14.eglCreatePbufferSurface(display, configs[0],
                new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
        makeCurrent();
        output = new OutputSurface();
    }

    private void setRotation(float radians) {
        Matrix.setIdentityM(rotationMatrix, 0);
        Matrix.rotateM(rotationMatrix, 0, (float) Math.toDegrees(radians), 0f, 0f, 1f);
    }

    public Surface getSurface() {
        return output.getSurface();
    }

    public void makeCurrent() {
        EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context);
    }

    /**
     * Takes the frame size and rotation the decoder reports. The frame is rotated here only before
     * Lollipop; later decoders render it upright.
     */
    public void setSize(int frameWidth, int frameHeight, int rotationDegrees) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setRotation(rotationDegrees == 90 ? -1.570795f : rotationDegrees == 270 ? 1.570795f : 0f);
        }
    }

    /**
     * Waits for the next decoded frame; false when none came in time.
     */
    public boolean awaitFrame() {
        return output.awaitNewImage();
    }

    public void drawFrame() {
        GLES20.glViewport(0, 0, width, height);
        output.drawImage(rotationMatrix);
    }

    /**
     * The drawn frame as a bitmap. GL rows start at the bottom, so they are read back flipped.
     */
    public Bitmap captureBitmap() {
        pixels.rewind();
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        Bitmap flipped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        pixels.rewind();
        flipped.copyPixelsFromBuffer(pixels);
        android.graphics.Matrix flip = new android.graphics.Matrix();
        flip.preScale(1f, -1f);
        Bitmap bitmap = Bitmap.createBitmap(flipped, 0, 0, width, height, flip, false);
        if (bitmap != flipped) {
            flipped.recycle();
        }
        return bitmap;
    }

    /**
     * The drawn frame as a bitmap, also saved as a JPEG at the path.
     */
    public Bitmap captureFrame(String path) {
        Bitmap bitmap = captureBitmap();
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public void release() {
        makeCurrent();
        output.release();
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(display, eglSurface);
        EGL14.eglDestroyContext(display, context);
        output = null;
        display = null;
        context = null;
        eglSurface = null;
    }
}
