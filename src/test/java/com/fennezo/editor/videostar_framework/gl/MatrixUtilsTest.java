/*
 * Checks the 4×4 column-major float matrix helpers, each of which writes into a 16-element array
 * the caller supplies. The test maps points through a local helper that reads only rows x and y
 * and the translation column. It then checks that multiply applies its right factor first, that
 * multiply's output may be one of its inputs, that translate, scale and rotate post-multiply their
 * source, and that copy and setIdentity work.
 */
package com.fennezo.editor.videostar_framework.gl;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class MatrixUtilsTest {

    /**
     * Tolerance for the rounding left by the sine and cosine of π/2 and π; the exact checks at the
     * end pass 0 instead.
     */
    private static final float EPS = 1e-5f;

    /** m × (x, y, 0, 1), column-major. */
    private static float[] apply(float[] m, float x, float y) {
        // Input z is 0, so elements 8 and 9 drop out and w stays 1; only the first two output rows
        // are kept, which is enough for 2D affine checks.
        return new float[]{m[0] * x + m[4] * y + m[12], m[1] * x + m[5] * y + m[13]};
    }

    @Test
    public void transformsComposeColumnMajorWithTheRightFactorAppliedFirst() {
        float[] scale = new float[16];
        float[] move = new float[16];
        float[] turn = new float[16];
        MatrixUtils.setScale(new float[]{2f, 3f, 1f}, scale);
        MatrixUtils.setTranslation(new float[]{5f, -1f, 0f}, move);
        MatrixUtils.setRotationZ((float) (Math.PI / 2), turn);

        // The translation sits in elements 12 and 13, and a quarter turn takes x to y.
        assertArrayEquals(new float[]{6f, 1f}, apply(move, 1f, 2f), EPS);
        assertArrayEquals(new float[]{0f, 1f}, apply(turn, 1f, 0f), EPS);

        // move × scale scales first: (1, 1) → (2, 3) → (7, 2); scale × move moves first.
        float[] product = new float[16];
        MatrixUtils.multiply(move, scale, product);
        assertArrayEquals(new float[]{7f, 2f}, apply(product, 1f, 1f), EPS);
        MatrixUtils.multiply(scale, move, product);
        // Moving first: (1, 1) → (6, 0) → (12, 0).
        assertArrayEquals(new float[]{12f, 0f}, apply(product, 1f, 1f), EPS);

        // The output may be an input.
        float[] m = move.clone();
        MatrixUtils.multiply(m, scale, m);
        assertArrayEquals(new float[]{7f, 2f}, apply(m, 1f, 1f), EPS);

        // rotate, scale and translate each post-multiply src into dst.
        float[] dst = new float[16];
        MatrixUtils.translate(scale, dst, 1f, 1f);
        // The result is scale × translate: (1, 1) → (2, 2) → (4, 6).
        assertArrayEquals(new float[]{4f, 6f}, apply(dst, 1f, 1f), EPS);
        MatrixUtils.scale(move, dst, 2f, 2f);
        // The result is move × scale: (1, 1) → (2, 2) → (7, 1).
        assertArrayEquals(new float[]{7f, 1f}, apply(dst, 1f, 1f), EPS);
        MatrixUtils.rotate(move, dst, (float) Math.PI);
        // The result is move × rotate(π): (1, 0) → (−1, 0) → (4, −1).
        assertArrayEquals(new float[]{4f, -1f}, apply(dst, 1f, 0f), EPS);

        MatrixUtils.copy(dst, m);
        assertArrayEquals(dst, m, 0f);
        MatrixUtils.setIdentity(m);
        assertArrayEquals(new float[]{3f, 4f}, apply(m, 3f, 4f), 0f);
    }
}
