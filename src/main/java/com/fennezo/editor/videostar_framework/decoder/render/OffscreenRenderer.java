package com.fennezo.editor.videostar_framework.decoder.render;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.view.Surface;

import com.fennezo.editor.videostar.opengl.EglCore;
import com.fennezo.editor.videostar.opengl.SurfaceRenderer;
import com.fennezo.editor.videostar.opengl.TextureDrawer;
import com.fennezo.editor.videostar_framework.gl.GlException;
import com.fennezo.editor.videostar_framework.gl.MatrixUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * An offscreen EGL context of the reverse pass's frame size, whose Surface a decoder renders
 * into. Each decoded frame is drawn into the pbuffer, turned by the source rotation, and read
 * back as a bitmap. The rows come back bottom first, which is the order in which a bitmap
 * uploaded to a texture draws the right way up again.
 */
class OffscreenRenderer implements SurfaceTexture.OnFrameAvailableListener {

    private static final long FRAME_TIMEOUT_MS = 2500;

    private final int width;
    private final int height;
    private final EglCore eglCore;
    private final SurfaceRenderer pbuffer;
    private final TextureDrawer drawer;
    private final int textureId;
    private final SurfaceTexture surfaceTexture;
    private final Surface surface;
    private final float[] texMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];
    private final ByteBuffer pixels;
    private final Object frameLock = new Object();
    private boolean frameAvailable;

    /**
     * @param rotation degrees the decoded frames are turned by
     */
    OffscreenRenderer(int width, int height, float rotation) {
        this.width = width;
        this.height = height;
        eglCore = new EglCore(null, EglCore.FLAG_PBUFFER);
        pbuffer = new SurfaceRenderer(eglCore, width, height);
        makeCurrent();
        drawer = new TextureDrawer(true);
        textureId = drawer.createTexture();
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);
        pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.LITTLE_ENDIAN);
        MatrixUtils.setRotationZ((float) Math.toRadians(-rotation), mvpMatrix);
    }

    Surface getSurface() {
        return surface;
    }

    void makeCurrent() {
        pbuffer.makeCurrent();
    }

    /**
     * Waits for the decoder's next frame; throws GlException when none comes in 2.5 s.
     */
    void awaitFrame() {
        synchronized (frameLock) {
            long end = System.currentTimeMillis() + FRAME_TIMEOUT_MS;
            while (!frameAvailable) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw new GlException("frame wait timed out");
                }
                try {
                    frameLock.wait(left);
                } catch (InterruptedException e) {
                    throw new GlException("frame wait interrupted");
                }
            }
            frameAvailable = false;
        }
    }

    void updateTexImage() {
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(texMatrix);
    }

    Bitmap captureBitmap() {
        GLES20.glViewport(0, 0, width, height);
        drawer.draw(mvpMatrix, texMatrix, textureId);
        pixels.rewind();
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        pixels.rewind();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(pixels);
        return bitmap;
    }

    /**
     * The decoder's output size and the source rotation; only the rotation changes the drawing.
     */
    void updateSize(int width, int height, int rotation) {
        MatrixUtils.setRotationZ((float) Math.toRadians(-rotation), mvpMatrix);
    }

    /**
     * Frees the decoder's Surface, the texture's program and the EGL context.
     */
    void release() {
        makeCurrent();
        surface.release();
        surfaceTexture.release();
        drawer.release();
        pbuffer.release();
        eglCore.release();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (frameLock) {
            frameAvailable = true;
            frameLock.notifyAll();
        }
    }
}
