package com.fennezo.editor.videostar.thumbnails;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.view.Surface;

import com.fennezo.editor.videostar.opengl.EglCore;
import com.fennezo.editor.videostar.opengl.SurfaceRenderer;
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
    private final EglCore eglCore;
    private final SurfaceRenderer pbuffer;
    private OutputSurface output;

    public EglFrameGrabber(int width, int height, float rotation) {
        this.width = width;
        this.height = height;
        setRotation(rotation);
        pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.LITTLE_ENDIAN);
        eglCore = new EglCore(null, EglCore.FLAG_PBUFFER);
        pbuffer = new SurfaceRenderer(eglCore, width, height);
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
        pbuffer.makeCurrent();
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
        pbuffer.release();
        eglCore.release();
        output = null;
    }
}
