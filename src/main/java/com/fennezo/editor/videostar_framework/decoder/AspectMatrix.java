/*
 * Fits content of one aspect ratio inside a view by computing per-axis scale factors and an
 * offset, then builds matrices from them. The first setSize call only records the view size, so
 * later calls with content sizes are needed before scale differs from 1. computeMatrix and
 * computeMatrixCentered combine a source matrix with translation and scale in opposite orders, and
 * applyRotation adds a Z rotation. The matrix arrays are reused as scratch space on every call.
 */
package com.fennezo.editor.videostar_framework.decoder;

import android.os.Build;

import com.fennezo.editor.videostar_framework.gl.MatrixUtils;

public class AspectMatrix {
	private static final String TAG = AspectMatrix.class.getSimpleName();

	private static final int MODE_DEFAULT = 0;
	private static final int MODE_HEIGHT_FIT = 211;
	private static final int MODE_WIDTH_FIT = 212;

	/**
	 * Per-axis scale, at most 1, that shrinks the axis which would overflow the view; 1 until
	 * content is sized.
	 */
	public float scaleX, scaleY;
	final private float[] scaleMatrix = new float[16];
	final private float[] translateMatrix = new float[16];;
	final private float[] mvpMatrix = new float[16];;
	final private float[] rotationMatrix = new float[16];
	private float rotation;
	private float translateX;
	private float translateY;
	private int fitMode;

	/**
	 * Zero means no view size is known yet, which makes the next setSize call store its values
	 * here instead of fitting content.
	 */
	private float viewHeight = 0.0f, viewWidth = 0.0f;

	/**
	 * prefetch identity matrix to mvpMatrix.
	 */
	public AspectMatrix() {
		MatrixUtils.setIdentity(mvpMatrix);
	}

	/**
	 * The aspect ratios are compared to one decimal, truncated toward zero. View 1000x500 (2.0)
	 * and content 1920x1080 (1.777) give int(2.22) = 2, so an offset of half the shrunk amount is
	 * used. With scaleY 0.889 that is translateY of about -0.056, while translateX stays 0.
	 */
	private void computeOffset(float mWidth, float mHeight) {
		int value = (int) ((viewWidth / viewHeight) * 10 - (mWidth / mHeight) * 10);
		if (value == 0) {
			translateX = 0.0f;
			translateY = 0.0f;
		} else {
			translateX = Math.abs((1 - scaleX) / 2) ;
			translateY = -Math.abs((1 - scaleY) / 2) ;
		}
	}

	/**
	 * Example: view 1000x500 and content 1920x1080 give 500*1920/1080 = 888.9, which is not above
	 * 1000, so width fit. Then sY = 1000*1080/1920 = 562.5, scaleX = 1 and scaleY = 500/562.5 =
	 * 0.889.
	 */
	private void computeScale(float mWidth, float mHeight) {
		float sX, sY;
		if (viewHeight * mWidth / mHeight > viewWidth) {
			fitMode = MODE_HEIGHT_FIT;
			sX = viewHeight * mWidth / mHeight;
			sY = viewHeight;
		} else {
			fitMode = MODE_WIDTH_FIT;
			sX = viewWidth;
			sY = viewWidth * mHeight / mWidth;
		}

		scaleX = viewWidth / sX;
		scaleY = viewHeight / sY;
	}

	public float getRotation() {
		return rotation;
	}

	/**
	 * Before Lollipop the rotation is kept here as roughly pi/2 radians and 0 is returned. From
	 * Lollipop on the rotation is cleared and the degrees are handed back to the caller unchanged.
	 */
	public int setRotation(int degrees) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			if (degrees == 90) {
				rotation = -1.570795f;
			} else if (degrees == 270) {
				rotation = 1.570795f;
			} else {
				rotation = 0.0f;
			}

			return 0;
		}

		rotation = 0.0f;
		return degrees;
	}

	/**
	 * Parameters come height first, and with degrees 0 they are swapped, so width and height trade
	 * roles for the unrotated case.
	 */
	public void setSize(float height, float width, int degrees) {
		if (degrees == 0) {
			float temp = width;
			width = height;
			height = temp;
		}

		// Either view dimension still zero means this call defines the view rather than content,
		// and it resets scale, offset and fit mode.
		if (viewWidth == 0.0f || viewHeight == 0.0f) {
			viewHeight = height;
			viewWidth = width;
			scaleX = scaleY = 1.0f;
			translateX = translateY = 0.0f;
			fitMode = MODE_DEFAULT;
			return;
		}

		computeScale(width, height);
		computeOffset(width, height);
	}

	/**
	 * Multiplies src by the translation and then by the scale; the Y offset is negated when placed
	 * in the vector.
	 */
	void computeMatrix(float[] src, float[] out) {
		float[] dVec = {translateX, -translateY, 0};
		float[] scaleVector = {scaleX, scaleY, 0};

		MatrixUtils.setTranslation(dVec, translateMatrix);
		MatrixUtils.setScale(scaleVector, scaleMatrix);

		MatrixUtils.multiply(src, translateMatrix, mvpMatrix);
		MatrixUtils.multiply(mvpMatrix, scaleMatrix, out);
	}

	/**
	 * Same inputs as computeMatrix but multiplied scale first, then translation; with
	 * isRemoteEnabled the offset is dropped and only scaling applies.
	 */
	void computeMatrixCentered(float[] src, float[] out, boolean isRemoteEnabled) {
		float[] dVec = {translateX, -translateY, 0};

		if (isRemoteEnabled) {
			dVec[0] = 0.0f;
			dVec[1] = 0.0f;
		}

		float[] scaleVector = {scaleX, scaleY, 0};

		MatrixUtils.setTranslation(dVec, translateMatrix);
		MatrixUtils.setScale(scaleVector, scaleMatrix);

		MatrixUtils.multiply(src, scaleMatrix, mvpMatrix);
		MatrixUtils.multiply(mvpMatrix, translateMatrix, out);
	}

	/**
	 * Rotation is about the Z axis by the angle stored in setRotation, which is 0 from Lollipop
	 * on.
	 */
	void applyRotation(float[] src, float[] out) {
		MatrixUtils.setRotationZ(rotation, rotationMatrix);
		MatrixUtils.multiply(src, rotationMatrix, out);
	}
}
