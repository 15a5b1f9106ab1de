/*
 * Builds 16-float matrices that fit a video frame into a view, using MatrixUtils for translation,
 * scale, multiplication and Z rotation. setSize derives per-axis scale factors and offsets from
 * the view and video sizes. The apply methods combine a caller's source matrix with those values
 * into a caller-supplied product. setRotation decides whether the rotation goes into the matrices
 * or is handed back to the caller. The shared working matrices are overwritten by each apply call,
 * so calls on one instance must not overlap.
 */
package com.fennezo.editor.videostar.decode;

import android.os.Build;

import com.fennezo.editor.videostar_framework.gl.MatrixUtils;

public class VideoTransform {

    private static final String tag = VideoTransform.class.getSimpleName();
    private static final int FIT_CENTRE = 0;
    private static final int WIDTH_FIT = 211;
    private static final int HEIGHT_FIT = 212;
    private final float[] scaleMatrix = new float[16];
    private final float[] translateMatrix = new float[16];
    private final float[] tempMatrix = new float[16];
    private final float[] rotationMatrix = new float[16];
    /**
     * Note the axes: scaleX comes from heights and scaleY from widths, and applyTransform places
     * them in the opposite slots.
     */
    public float scaleX;
    public float scaleY;
    private int fitMode;
    private float offsetX, offsetY;
    private float rotation;
    /**
     * 0 until set; while either is 0, setSize adopts the video size as the view size.
     */
    private float viewHeight = 0f;
    private float viewWidth = 0f;

    public VideoTransform() {
        MatrixUtils.setIdentity(tempMatrix);
    }

    /**
     * Starts as an identity fit, with scale 1 and no offset, until setSize gives a video size.
     */
    VideoTransform(float width, float height) {
        this();
        viewWidth = width;
        viewHeight = height;
        scaleX = 1f;
        scaleY = 1f;
        fitMode = FIT_CENTRE;
        offsetX = 0f;
        offsetY = 0f;
    }

    private void updateOffsets(float videoWidth, float videoHeight) {
        // Aspect ratios are compared at one decimal place, truncated. For a 1080x1920 view and a
        // 1920x1080 video, 5.6 and 17.8 differ. The offsets become offsetX = (1 - 0.316) / 2 ≈
        // 0.342 and offsetY = 0.
        if ((int) ((viewWidth / viewHeight) * 10 - (videoWidth / videoHeight) * 10) == 0) {
            offsetX = 0;
            offsetY = 0;
        } else {
            offsetX = Math.abs((1 - scaleY) / 2);
            offsetY = -Math.abs((1 - scaleX) / 2);
        }
    }

    private void updateScale(float videoWidth, float videoHeight) {
        float prospectiveWidth, prospectiveHeight;

        // Picks the axis that fills the view. For a 1080x1920 view and a 1920x1080 video, the
        // prospective width is 3413.3, so scaleY ≈ 0.316 and scaleX = 1. For positive sizes one
        // factor is always 1 and the other at most 1.
        if (((viewHeight * videoWidth) / videoHeight) > viewWidth) {
            fitMode = WIDTH_FIT;
            prospectiveWidth = (viewHeight * videoWidth) / videoHeight;
            prospectiveHeight = viewHeight;
        } else {
            fitMode = HEIGHT_FIT;
            prospectiveHeight = (viewWidth * videoHeight) / videoWidth;

            prospectiveWidth = viewWidth;
        }
        scaleY = viewWidth / prospectiveWidth;
        scaleX = viewHeight / prospectiveHeight;
    }

    /**
     * Offsets and scales go into the opposite axes from the unrotated path, with translation
     * applied before scale.
     */
    private void applyAspectTransform(float[] source, float[] product) {
        float[] temp = {-offsetY, offsetX, 0};
        float[] scale = {scaleX, scaleY, 0};
        MatrixUtils.setTranslation(temp, translateMatrix);
        MatrixUtils.setScale(scale, scaleMatrix);
        MatrixUtils.multiply(source, translateMatrix, tempMatrix);
        MatrixUtils.multiply(tempMatrix, scaleMatrix, product);
    }

    public float getRotation() {
        return rotation;
    }

    /**
     * Below API 21 the matrices carry the rotation for 90 and 270 and the method returns 0. From
     * API 21 on, no matrix rotation is set and the degrees come back unchanged.
     */
    public int setRotation(int rotationDegrees) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (rotationDegrees == 90) {
                rotation = -1.570795F;
            } else if (rotationDegrees == 270) {
                rotation = 1.570795F;
            } else {
                rotation = 0;
            }
            rotationDegrees = 0;
        } else {
            rotation = 0;
        }
        return rotationDegrees;
    }

    public void setSize(float videoWidth, float videoHeight, int ignored) {
        // With a known view size, scale must be computed before offsets, which read the new scale
        // factors.
        if (viewWidth != 0 && viewHeight != 0) {
            updateScale(videoWidth, videoHeight);
            updateOffsets(videoWidth, videoHeight);
        } else {
            viewWidth = videoWidth;
            viewHeight = videoHeight;
            scaleX = 1f;
            scaleY = 1f;
            fitMode = FIT_CENTRE;
            offsetX = 0f;
            offsetY = 0f;
        }
    }

    void applyTransform(float[] source, float[] product) {
        if (rotation != 0) {
            applyAspectTransform(source, product);
        } else {
            float[] temp = {offsetX, -offsetY, 0};
            float[] scale = {scaleY, scaleX, 0};
            MatrixUtils.setTranslation(temp, translateMatrix);
            MatrixUtils.setScale(scale, scaleMatrix);
            MatrixUtils.multiply(source, translateMatrix, tempMatrix);
            MatrixUtils.multiply(tempMatrix, scaleMatrix, product);
        }
    }

    /**
     * Scale is multiplied before translation here, the reverse of applyTransform; reset zeroes the
     * offsets.
     */
    void applyFlippedTransform(float[] source, float[] product, boolean reset) {
        float[] temp = {offsetX, -offsetY, 0};
        if (reset) {
            temp[0] = 0;
            temp[1] = 0;
        }
        float[] scale = {scaleY, scaleX, 0};
        MatrixUtils.setTranslation(temp, translateMatrix);
        MatrixUtils.setScale(scale, scaleMatrix);
        MatrixUtils.multiply(source, scaleMatrix, tempMatrix);
        MatrixUtils.multiply(tempMatrix, translateMatrix, product);
    }

    /**
     * The angle is the one chosen by setRotation, and 0 if it was never called or on API 21 and
     * up.
     */
    void applyRotation(float[] source, float[] outProduct) {
        MatrixUtils.setRotationZ(rotation, rotationMatrix);
        MatrixUtils.multiply(source, rotationMatrix, outProduct);
    }
}
