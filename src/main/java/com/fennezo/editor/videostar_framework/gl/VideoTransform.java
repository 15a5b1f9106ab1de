package com.fennezo.editor.videostar_framework.gl;

import com.fennezo.editor.videostar_framework.renderer.Orientation;

/**
 * Builds the overlay matrix of FrameBufferRenderer. The overlay shaders take their sticker
 * coordinate as (matrix × position) * 0.5 + 0.5, so a scale of s shows the sticker at 1/s of the
 * frame. A rotated transform draws into a centred square of the view, whose size setVideoSize
 * gives; otherwise the long side of the frame is evened out by the aspect ratio.
 */
class VideoTransform {

    private final boolean rotated;
    private float zoom = 1f;
    private float scaleX = 1f;
    private float scaleY = 1f;

    VideoTransform(boolean rotated) {
        this.rotated = rotated;
    }

    void setZoom(float zoom) {
        this.zoom = zoom;
    }

    /**
     * Scale factors of the centred square on each axis: a 1920 × 1080 view gives 0.5625 and 1.
     */
    void setVideoSize(int width, int height) {
        if (width > 0 && height > 0) {
            int side = Math.min(width, height);
            scaleX = side / (float) width;
            scaleY = side / (float) height;
        }
    }

    void transform(float scale, float aspect, Orientation orientation, float[] out) {
        float sx = scale * zoom;
        float sy = scale * zoom;
        if (rotated) {
            sx /= scaleX;
            sy /= scaleY;
        } else if (orientation.isQuarterTurn()) {
            sx *= aspect;
        } else {
            sy *= aspect;
        }
        float[] scaled = new float[16];
        MatrixUtils.setScale(new float[]{sx, sy, 1f}, scaled);
        MatrixUtils.setRotationZ(orientation.getRadians(), out);
        MatrixUtils.multiply(out, scaled, out);
    }

    boolean isRotated() {
        return rotated;
    }

    float getScaleX() {
        return scaleX;
    }

    float getScaleY() {
        return scaleY;
    }
}
