package com.fennezo.editor.videostar_framework.gl;

/**
 * Static 4 × 4 matrix math on column-major float[16] arrays, as GL reads them: element (row r,
 * column c) is at c * 4 + r. The last array argument is always the output, and it may be the same
 * array as an input.
 */
public class MatrixUtils {

    private MatrixUtils() {
    }

    public static void setIdentity(float[] m) {
        for (int i = 0; i < 16; i++) {
            m[i] = (i % 5 == 0) ? 1f : 0f;
        }
    }

    /**
     * out becomes a scale by v[0], v[1] and v[2] along x, y and z.
     */
    public static void setScale(float[] v, float[] out) {
        setIdentity(out);
        out[0] = v[0];
        out[5] = v[1];
        out[10] = v[2];
    }

    /**
     * out becomes a translation by v[0], v[1] and v[2].
     */
    public static void setTranslation(float[] v, float[] out) {
        setIdentity(out);
        out[12] = v[0];
        out[13] = v[1];
        out[14] = v[2];
    }

    /**
     * out becomes a counter-clockwise rotation by radians about the z axis.
     */
    public static void setRotationZ(float radians, float[] out) {
        float c = (float) Math.cos(radians);
        float s = (float) Math.sin(radians);
        setIdentity(out);
        out[0] = c;
        out[1] = s;
        out[4] = -s;
        out[5] = c;
    }

    /**
     * out = a × b, so b applies to a vector first.
     */
    public static void multiply(float[] a, float[] b, float[] out) {
        float[] r = new float[16];
        for (int col = 0; col < 4; col++) {
            for (int row = 0; row < 4; row++) {
                float sum = 0f;
                for (int k = 0; k < 4; k++) {
                    sum += a[k * 4 + row] * b[col * 4 + k];
                }
                r[col * 4 + row] = sum;
            }
        }
        System.arraycopy(r, 0, out, 0, 16);
    }

    public static void copy(float[] src, float[] dst) {
        System.arraycopy(src, 0, dst, 0, 16);
    }

    /**
     * dst = src × rotation about z by radians.
     */
    public static void rotate(float[] src, float[] dst, float radians) {
        float[] r = new float[16];
        setRotationZ(radians, r);
        multiply(src, r, dst);
    }

    /**
     * dst = src × scale by sx and sy.
     */
    public static void scale(float[] src, float[] dst, float sx, float sy) {
        float[] s = new float[16];
        setScale(new float[]{sx, sy, 1f}, s);
        multiply(src, s, dst);
    }

    /**
     * dst = src × translation by tx and ty.
     */
    public static void translate(float[] src, float[] dst, float tx, float ty) {
        float[] t = new float[16];
        setTranslation(new float[]{tx, ty, 0f}, t);
        multiply(src, t, dst);
    }
}
