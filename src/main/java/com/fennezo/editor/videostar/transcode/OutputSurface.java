/*
 * Builds a decoder output target: the constructor needs a current GL context, compiles an
 * external-texture program, and wraps a new external texture in a SurfaceTexture and a Surface.
 * onFrameAvailable runs on another thread, sets a flag under frameLock and wakes the waiter.
 * awaitNewImage consumes that flag, then latches the frame with updateTexImage on the GL thread.
 * drawImage reads the frame's transform and draws through bindQuad, which FrameTimer also uses for
 * its own program.
 */
package com.fennezo.editor.videostar.transcode;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.Surface;

import com.fennezo.editor.videostar_framework.gl.GlUtils;

import java.nio.FloatBuffer;

/**
 * A Surface for a video decoder to render into, backed by an external texture in the GL context
 * current when it is made. awaitNewImage latches the next decoded frame and drawImage draws it
 * over the whole viewport of the current surface.
 */
public class OutputSurface implements SurfaceTexture.OnFrameAvailableListener {
    /**
     * The whole budget of one awaitNewImage call, counted from entry rather than per wake-up.
     */
    private static final long FRAME_TIMEOUT_MS = 1000;
    /**
     * uSTMatrix carries the SurfaceTexture's per-frame transform so the decoder's image maps onto
     * the quad's 0..1 coordinates; uMVPMatrix takes the caller's model matrix.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uSTMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * aPosition;\n" +
            "    vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
            "}\n";
    /**
     * The extension line is required before samplerExternalOES can be declared.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";
    /**
     * x, y, u, v of a quad drawn as a triangle strip.
     */
    private static final float[] QUAD = {
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f};

    /**
     * Guards frameAvailable between the thread calling onFrameAvailable and the thread in
     * awaitNewImage.
     */
    private final Object frameLock = new Object();
    private final float[] stMatrix = new float[16];
    /**
     * Used by the no-argument drawImage, so the frame is drawn unrotated.
     */
    private final float[] identity = new float[16];
    private final FloatBuffer quad = GlUtils.createFloatBuffer(QUAD);
    private final int textureId;
    private final int program;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    /**
     * Several arrivals before a wait collapse into one true; updateTexImage then latches the
     * newest frame.
     */
    private boolean frameAvailable;

    public OutputSurface() {
        Matrix.setIdentityM(identity, 0);
        program = GlUtils.createProgram(VERTEX_SHADER, FRAGMENT_SHADER).program;
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);
    }

    public Surface getSurface() {
        return surface;
    }

    /**
     * Waits up to a second for the decoder's next frame and latches it into the texture. Returns
     * false when no frame came.
     */
    public boolean awaitNewImage() {
        synchronized (frameLock) {
            // If a wait wakes early, say after 300 ms, left becomes 700 and the loop waits only
            // that long again.
            long deadline = System.currentTimeMillis() + FRAME_TIMEOUT_MS;
            while (!frameAvailable) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                try {
                    frameLock.wait(left);
                } catch (InterruptedException e) {
                    return false;
                }
            }
            // Cleared inside the lock before latching, so a frame that arrives during
            // updateTexImage sets it again for the next call.
            frameAvailable = false;
        }
        // Runs outside the lock, on the thread whose context owns the texture; the new frame
        // becomes visible to drawImage only after this.
        surfaceTexture.updateTexImage();
        return true;
    }

    public void drawImage() {
        drawImage(identity);
    }

    /**
     * Draws the latched frame with the given model matrix (e.g. a rotation).
     */
    public void drawImage(float[] mvpMatrix) {
        // Read on every draw because the transform can change from frame to frame.
        surfaceTexture.getTransformMatrix(stMatrix);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        bindQuad(program, quad);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uSTMatrix"), 1, false, stMatrix, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Points the program's aPosition and aTextureCoord at a quad of x, y, u, v rows.
     */
    static void bindQuad(int program, FloatBuffer quad) {
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int coord = GLES20.glGetAttribLocation(program, "aTextureCoord");
        quad.position(0);
        // Stride 16 is four 4-byte floats per row: x and y start at float 0, and after position(2)
        // u and v start at float 2.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(position);
        quad.position(2);
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(coord);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        synchronized (frameLock) {
            frameAvailable = true;
            frameLock.notifyAll();
        }
    }

    /**
     * The GL deletes need the creating context current; EglFrameGrabber.release makes its pbuffer
     * current before calling this.
     */
    public void release() {
        surface.release();
        surfaceTexture.release();
        GLES20.glDeleteProgram(program);
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        surface = null;
        surfaceTexture = null;
    }
}
