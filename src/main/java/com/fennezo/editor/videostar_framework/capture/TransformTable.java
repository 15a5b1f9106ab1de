package com.fennezo.editor.videostar_framework.capture;

import android.opengl.Matrix;

/**
 * Texture matrices for the camera image, one per quarter turn (index 0..3 for 0, 90, 180 and 270
 * degrees). The front camera's set is mirrored horizontally as well. Each turns the texture
 * coordinates about the texture's centre.
 */
class TransformTable {
    final float[][] frontMatrices = new float[4][16];
    final float[][] backMatrices = new float[4][16];

    TransformTable() {
        for (int i = 0; i < 4; i++) {
            build(backMatrices[i], i * 90, false);
            build(frontMatrices[i], i * 90, true);
        }
    }

    private static void build(float[] m, int degrees, boolean mirrored) {
        Matrix.setIdentityM(m, 0);
        Matrix.translateM(m, 0, 0.5f, 0.5f, 0f);
        Matrix.rotateM(m, 0, degrees, 0f, 0f, 1f);
        if (mirrored) {
            Matrix.scaleM(m, 0, -1f, 1f, 1f);
        }
        Matrix.translateM(m, 0, -0.5f, -0.5f, 0f);
    }
}
