package com.fennezo.editor.videostar.opengl;

import android.opengl.GLES20;

import com.fennezo.editor.videostar_framework.gl.MatrixUtils;

/**
 * Draws the camera renderer's output texture over the viewport of the view or of the encoder's
 * surface, mirrored or turned as asked.
 */
public class GLRenderer {

    private TextureDrawer drawer;
    private final float[] mvpMatrix = new float[16];

    public GLRenderer(TextureDrawer drawer) {
        this.drawer = drawer;
    }

    public int createTexture() {
        return drawer.createTexture();
    }

    /**
     * @param flip mirror the picture left to right
     */
    public void draw(int textureId, float[] texMatrix, boolean flip) {
        MatrixUtils.setScale(new float[]{flip ? -1f : 1f, 1f, 1f}, mvpMatrix);
        drawer.draw(mvpMatrix, texMatrix, textureId);
    }

    /**
     * Draws the picture turned by rotation degrees.
     */
    public void drawWithRotation(int textureId, float[] texMatrix, int rotation) {
        MatrixUtils.setRotationZ((float) Math.toRadians(rotation), mvpMatrix);
        drawer.draw(mvpMatrix, texMatrix, textureId);
    }

    public void setViewport(int x, int y, int width, int height) {
        GLES20.glViewport(x, y, width, height);
    }

    /**
     * @param releaseProgram also delete the drawer's program, which needs its context current
     */
    public void release(boolean releaseProgram) {
        if (drawer != null) {
            if (releaseProgram) {
                drawer.release();
            }
            drawer = null;
        }
    }
}
