/*
 * Snaps raw sensor orientation to quarter turns and pushes changes into DisplayOrientation.
 */
package com.fennezo.editor.videostar_framework.camera;

import android.content.Context;
import android.view.OrientationEventListener;

class OrientationListener extends OrientationEventListener {
	final DisplayOrientation dop;
	OrientationListener(DisplayOrientation dop, Context context, int sensorRate) {
		super(context, sensorRate);
		this.dop = dop;
	}
	@Override
	public void onOrientationChanged(int orientation) {
		boolean changed = false;
		// Readings within 30 degrees of a quarter turn snap to it, with 90 and 270 swapped, so raw
		// 100 becomes 270. Readings in the gaps, such as 45, and ORIENTATION_UNKNOWN leave changed
		// false and keep the last orientation.
		if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN)
			if (orientation > 330 || orientation <= 30) {
				changed = true;
				orientation = 0;
			} else if (orientation > 60 && orientation <= 120) {
				changed = true;
				orientation = 270;
			} else if (orientation > 150 && orientation <= 210) {
				changed = true;
				orientation = 180;
			} else if (orientation > 240 && orientation <= 300) {
				changed = true;
				orientation = 90;
			}
		// Rotations are recomputed only when the snapped value differs from the stored one, so
		// wobbles within a band cause no callbacks.
		if (changed && DisplayOrientation.currentOrientation != orientation) {
			DisplayOrientation.currentOrientation = orientation;
			dop.updateDisplayRotation();
		}
	}
}
