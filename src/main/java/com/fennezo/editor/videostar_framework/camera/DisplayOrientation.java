/*
 * Turns device orientation into the angles the preview needs. OrientationListener writes the
 * snapped device orientation into the static currentOrientation and calls updateDisplayRotation.
 * That method combines it with the camera's sensor orientation and facing, which the controller
 * sets, and with the display rotation. It reports both results through
 * SizeListener.onSizeSelected, while enable and disable start and stop the sensor listening.
 */
package com.fennezo.editor.videostar_framework.camera;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.WindowManager;

class DisplayOrientation {
	private final static String TAG = DisplayOrientation.class.getSimpleName();
	// Device orientation in degrees, one of {0, 90, 180, 270}.
	static int currentOrientation = 0;
	private OrientationEventListener orientationListener;
	private SizeListener callback;
	// Whether the current camera is front facing.
	private boolean frontFacing = false;
	private Display display = null;
	private int sensorOrientation = 0;

	public DisplayOrientation(Context context, SizeListener callback) {
		this.callback = callback;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
		orientationListener = new OrientationListener(this, context,
				SensorManager.SENSOR_DELAY_UI);
	}

	public void enable() {
		orientationListener.enable();
	}

	public void setSensorOrientation(int orientation) {
		sensorOrientation = orientation;
	}

	public void setFrontFacing(boolean frontFacing) {
		this.frontFacing = frontFacing;
	}

	public void disable() {
		orientationListener.disable();
	}

	// Return display orientation in degrees which could be any of {0, 90, 180,
	// 270}.
	public int getCurrentOrientation() {
		return currentOrientation;
	}

	public void updateDisplayRotation() {
		// getRotation gives 0 to 3 quarter turns, so this is 0, 90, 180 or 270.
		int displayOrientation = display.getRotation() * 90;

		int orientation;
		// Front cameras negate the angle: sensor 270 with device 90 gives (360 - 0) % 360 = 0,
		// while a back camera with sensor 90 and device 0 gives 90.
		if (frontFacing) {
			orientation = (360 - (sensorOrientation + currentOrientation) % 360) % 360;
		} else {
			orientation = (sensorOrientation - currentOrientation + 360) % 360;
		}

		// Device orientation minus display rotation, wrapped only when negative: device 0 with
		// display 270 gives -270 + 360 = 90.
		int screenShotOrientation = (currentOrientation - displayOrientation);
		if (screenShotOrientation < 0) {
			screenShotOrientation += 360;
			screenShotOrientation %= 360;
		}

		// Without a callback the angles are computed and dropped.
		if (callback != null) {
			callback.onSizeSelected(orientation, screenShotOrientation);
		}
	}

}
