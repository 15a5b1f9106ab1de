/*
 * Drives a device camera through the android.hardware.Camera API and fills in the shared state of
 * the CameraController base. The constructor records which facings exist, selectCamera picks an
 * id, and openCamera opens it and reads flash, sensor orientation, fps ranges and preview sizes.
 * openCamera then ends in setPreviewSize, which recomputes exposure, zoom and focus state and
 * restarts the preview. setPreviewTexture or switchCamera attach the SurfaceTexture, and the
 * focus, exposure, zoom and flash calls then edit Camera.Parameters on the open camera until
 * release stops and frees it.
 */
package com.fennezo.editor.videostar_framework.camera;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An implementation that wraps the deprecated Camera class.
 */
public class Camera1Controller extends CameraController {
	private final static String TAG = Camera1Controller.class.getSimpleName();
	Camera camera;
	/**
	 * Focus mode chosen by setPreviewSize; the empty string means none was found, and
	 * applyFocusMode then only clears areas without setting a mode.
	 */
	private String focusMode = "";
	/**
	 * Tracks the torch state for toggleFlash; openCamera resets it to off.
	 */
	private String flashMode = Parameters.FLASH_MODE_OFF;
	/**
	 * Index passed to Camera.open; stays 0 until selectCamera or switchCamera changes it.
	 */
	private int cameraId = 0;

	Camera1Controller(Context context) {
		super(context);
		// Only sets the has-camera flags; a device with no cameras leaves both false.
		CameraInfo ci = new CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, ci);
			if (ci.facing == CameraInfo.CAMERA_FACING_FRONT) {
				hasFrontCamera = true;
			} else if (ci.facing == CameraInfo.CAMERA_FACING_BACK) {
				hasBackCamera = true;
			}
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			// Nulling the field makes the null checks in startPreview, focusAt and openCamera
			// treat the camera as closed.
			camera = null;
		}
	}

	// Clear the focus and metering areas so the camera falls back to its
	// default ones.
	final void resetFocusAndMetering() {
		// Needs an open camera whenever auto focus is supported; parameters are written back only
		// if at least one kind of area was cleared.
		if (autoFocusSupported) {
			boolean shouldResetFocus = false;
			Camera.Parameters parameters = this.camera.getParameters();
			if (parameters.getMaxNumFocusAreas() > 0) {
				parameters.setFocusAreas(null);
				shouldResetFocus = true;
			}
			if (parameters.getMaxNumMeteringAreas() > 0) {
				parameters.setMeteringAreas(null);
				shouldResetFocus = true;
			}
			if (shouldResetFocus) {
				camera.setParameters(parameters);
			}
		}
	}

	private void setAutoExposureLock(boolean isLocked) {
		Camera.Parameters params = camera.getParameters();
		// Devices without an auto exposure lock are left untouched, so focusAt still runs on them.
		if (params.isAutoExposureLockSupported()) {
			params.setAutoExposureLock(isLocked);
			camera.setParameters(params);
		}

	}

	private void setPreviewFpsRange(int min, int max) {
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewFpsRange(min, max);
		camera.setParameters(parameters);
	}

	private List<int[]> getSupportedFpsRanges() {
		Camera.Parameters parameters = camera.getParameters();
		try {
			// Reading the supported ranges can throw StringIndexOutOfBoundsException; null then
			// makes openCamera skip fps selection.
			return parameters.getSupportedPreviewFpsRange();
		} catch (StringIndexOutOfBoundsException e) {
			return null;
		}
	}

	private void startPreview() {
		if (camera != null) {
			camera.startPreview();
		}

	}

	private void applyFocusMode() {
		// Areas are cleared first, so the new focus mode starts from the default areas.
		resetFocusAndMetering();
		if (!focusMode.equals("")) {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFocusMode(focusMode);
			camera.setParameters(parameters);
		}
	}

	/**
	 * Stop the preview, ignoring any failure.
	 */
	private void stopPreviewSafely() {
		try {
			camera.stopPreview();
		} catch (Exception e) {
		}
	}

	@Override
	public void focusAt(float x, float y, Matrix mat) {
		// Without auto focus or an open camera, the listener is only told that focusing failed.
		if (autoFocusSupported && camera != null) {

			ArrayList<FocusArea> focusArea = buildFocusAreas(x, y, mat);

			// Cancels any running focus pass and locks exposure so it stays fixed while the new
			// area is focused; the callback unlocks it.
			camera.cancelAutoFocus();

			setAutoExposureLock(true);

			Camera.Parameters params = camera.getParameters();

			params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			camera.setParameters(params);

			resetFocusAndMetering();

			List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();

			Iterator<FocusArea> it = focusArea.iterator();
			while (it.hasNext()) {
				FocusArea z = it.next();
				focusAreas.add(new Camera.Area(z.area, z.weight));
			}

			// Parameters are read again because the writes above changed them; the area goes to
			// focus and metering when the mode accepts focus areas, otherwise to metering alone if
			// supported.
			params = camera.getParameters();
			String mode = params.getFocusMode();
			if (params.getMaxNumFocusAreas() != 0
					&& mode != null
					&& (mode.equals(Camera.Parameters.FOCUS_MODE_AUTO)
							|| mode.equals(Camera.Parameters.FOCUS_MODE_MACRO)
							|| mode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
							|| mode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))) {
				params.setFocusAreas(focusAreas);

				if (params.getMaxNumMeteringAreas() != 0)
					params.setMeteringAreas(focusAreas);
				camera.setParameters(params);
			} else if (params.getMaxNumMeteringAreas() != 0) {
				params.setMeteringAreas(focusAreas);
				camera.setParameters(params);
			}

			camera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					// success tells whether this pass converged; afterwards the areas are cleared
					// and exposure unlocked.
					if (listener != null) {
						listener.onAutoFocusSupportChanged(success);
					}
					Camera1Controller.this.camera.cancelAutoFocus();
					resetFocusAndMetering();
					setAutoExposureLock(false);
				}
			});
		} else {
			if (listener != null) {
				listener.onAutoFocusSupportChanged(false);
			}
		}
	}

	@Override
	public void adjustExposure(int delta) {
		if (exposureSupported && camera != null) {
			// delta is a percent of the range: with -12..12, exposureStep is 100/24 ≈ 4.17, so
			// exposure 0 with delta 10 gives 10/4.17 = 2.4, which is clamped and sent as index 2.
			float ex = (exposure * exposureStep + delta) / exposureStep;
			if (ex > maxExposure) {
				ex = maxExposure;
			}
			if (ex < minExposure) {
				ex = minExposure;
			}
			// Parameters are written only when the clamped value changes; the listener hears about
			// support either way.
			if (exposure != ex) {
				exposure = ex;
				Camera.Parameters params = camera.getParameters();
				params.setExposureCompensation((int) exposure);
				camera.setParameters(params);
			}
		}
		if (listener != null) {
			listener.onExposureSupportChanged(exposureSupported);
		}
	}

	@Override
	public void setPreviewSize(int width, int height) {
		// The preview is restarted further down, after focus has been reapplied.
		stopPreviewSafely();
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewSize(width, height);
		camera.setParameters(parameters);
		previewWidth = width;
		previewHeight = height;
		minExposure = parameters.getMinExposureCompensation();
		maxExposure = parameters.getMaxExposureCompensation();
		// A range of 0..0 means no exposure compensation; otherwise one index covers 100/(max-min)
		// percent.
		if (minExposure != 0 || maxExposure != 0) {
			exposureStep = (100.0f) / (maxExposure - minExposure);
			exposureSupported = true;
		} else {
			exposureSupported = false;
		}

		zoomSupported = parameters.isZoomSupported();
		List<String> allModes = parameters.getSupportedFocusModes();
		autoFocusSupported = allModes.contains(Parameters.FOCUS_MODE_AUTO);

		boolean fixedFocus = false;
		focusMode = "";
		// Continuous video focus wins; otherwise AUTO is used if supported, else focusMode stays
		// empty.
		for (String mode : allModes) {
			if (mode.equals(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				fixedFocus = true;
				focusMode = mode;
				break;
			}
		}
		// Fall back to auto focus when continuous video focus is unavailable.
		if (!(fixedFocus) && autoFocusSupported) {
			focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
		}
		applyFocusMode();

		startPreview();
		camera.cancelAutoFocus();

		if (zoomSupported) {
			maxZoom = parameters.getMaxZoom();
			zoomRatios = (ArrayList) parameters.getZoomRatios();
			if (maxZoom > 0) {
			}
		}

		zoom = 0;

		if (listener != null) {
			listener.onPreviewSizeChanged();
		}
		// The preferred size is cleared once a size is applied, so a later openCamera picks the
		// tallest supported size unless setPreferredSize is called again.
		preferredWidth = 0;
		preferredHeight = 0;

	}

	@Override
	public void setPreviewTexture(SurfaceTexture texture) {
		try {
			if (camera != null) {
				previewing = true;
				camera.setPreviewTexture(texture);
				// Kept so switchCamera can reattach the texture to the newly opened camera.
				surfaceTexture = texture;
				camera.startPreview();
			}
		} catch (IOException e) {
			previewing = false;
			if (listener != null) {
				listener.onError();
			}
		}
	}

	@Override
	public void selectCamera(boolean front) {
		CameraInfo ci = new CameraInfo();
		// The last camera with the requested facing wins; if none matches, cameraId keeps its
		// previous value.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, ci);
			if (front && ci.facing == CameraInfo.CAMERA_FACING_FRONT) {
				cameraId = i;
			} else if (!front && ci.facing == CameraInfo.CAMERA_FACING_BACK) {
				cameraId = i;
			}
		}
	}

	@Override
	public void openCamera() {
		// The previous camera is released first, so calling openCamera twice does not hold two
		// cameras open.
		if (camera != null) {
			releaseCamera();
		}

		try {
			// If the selected id yields null, the default camera is tried; a second null or any
			// exception reports onError and returns early.
			camera = Camera.open(cameraId);
			if (camera == null) {
				camera = Camera.open();
			}
			if (camera == null) {
				if (listener != null) {
					listener.onError();
				}
				return;
			}
		} catch (Exception e) {
			if (listener != null) {
				listener.onError();
			}
			return;
		}

		flashOn = false;
		flashMode = Parameters.FLASH_MODE_OFF;

		Camera.Parameters parameters = camera.getParameters();
		// Flash mode.
		List<String> allModes = parameters.getSupportedFlashModes();
		// Flash counts as supported only when torch mode is offered, because toggleFlash switches
		// between off and torch.
		flashSupported = allModes != null && allModes.contains(Parameters.FLASH_MODE_TORCH);
		camera.setParameters(parameters);

		// Preview size.
		Camera.Size sz = parameters.getPreviewSize();
		previewWidth = sz.width;
		previewHeight = sz.height;

		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		orientation = info.orientation;
		frontFacing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;

		if (displayOrientation != null) {
			displayOrientation.setSensorOrientation(orientation);
			displayOrientation.setFrontFacing(frontFacing);
		}

		// Only device sizes that also appear in supportedSizes are kept.
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		previewSizeList.clear();
		for (Camera.Size cameraSize : sizes) {
			for (PreviewSize size : supportedSizes) {
				if (size.width == cameraSize.width && size.height == cameraSize.height)
					previewSizeList.add(size);
			}
		}

		final List<int[]> supportedPreviewFpsRange = getSupportedFpsRanges();

		if (supportedPreviewFpsRange != null) {

			int preferredMinFps = -1;
			int preferredMaxFps = -1;
			int maxFps = -1;
			int minFps = -1;

			// Prefer a range whose max stays at or below 30 fps.
			for (int[] range : supportedPreviewFpsRange) {
				// Ranges are in fps times 1000. Tracing [15000,15000], [24000,30000],
				// [30000,30000], [7000,60000]: the preferred pair becomes 15000/15000, then
				// 24000/30000, then 30000/30000; the last range makes 7000/60000 the candidate but
				// exceeds 30000, so 30000/30000 is applied.
				if (range[0] > preferredMinFps && range[1] >= preferredMaxFps) {
					minFps = range[0];
					maxFps = range[1];
				}
				if (range[1] > preferredMaxFps) {
					minFps = range[0];
					maxFps = range[1];
				}
				if (maxFps <= 30000) {
					preferredMaxFps = maxFps;
					preferredMinFps = minFps;
				}
			}

			// If no candidate stayed at or below 30 fps, the last candidate is applied instead.
			if (preferredMinFps != -1) {
				setPreviewFpsRange(preferredMinFps, preferredMaxFps);
			} else {
				if (minFps != -1) {
					setPreviewFpsRange(minFps, maxFps);
				}
			}

			final int[] range = new int[2];
			parameters.getPreviewFpsRange(range);
		}

		if (hasPreviewSizes()) {
			// Sorted tallest first, so index 0 is the default when no preferred size matches.
			ArrayList<PreviewSize> sortedSizes = new ArrayList<>(previewSizeList);
			Collections.sort(sortedSizes, new Comparator() {
				@Override
				public int compare(Object o, Object o1) {
					return compareSizes((PreviewSize) o, (PreviewSize) o1);
				}

				// Larger heights first.
				public int compareSizes(PreviewSize c1, PreviewSize c2) {
					return Integer.compare(c2.height, c1.height);
				}
			});
			previewSizeList = new CopyOnWriteArrayList<>(sortedSizes);
			// A size from setPreferredSize is used only when it exactly matches a supported size.
			if (preferredHeight > 0 && preferredWidth > 0) {
				boolean found = false;
				for (PreviewSize z : previewSizeList) {
					if (preferredWidth == z.width
							&& preferredHeight == z.height) {
						found = true;
					}
				}
				if (found) {
					setPreviewSize(preferredWidth, preferredHeight);
				} else {
					setPreviewSize(previewSizeList.get(0).width, previewSizeList.get(0).height);
				}
			} else {
				setPreviewSize(previewSizeList.get(0).width, previewSizeList.get(0).height);

			}
		} else {
			// With no known size supported, the device's own video preview size is used when it
			// reports one.
			Camera.Size videoSize = parameters.getPreferredPreviewSizeForVideo();

			if (videoSize != null) {
				setPreviewSize(videoSize.width, videoSize.height);
			} else {
				// Pick the largest size that fits in 4096x2160.
				Camera.Size selected = sizes.get(0);
				int i = 0;
				// Skips leading sizes over 4096x2160, then the loop keeps the largest area among
				// the rest: 4096x2160 beats 1920x1080, and 5000x3000 is never chosen.
				while (!(selected.width <= 4096 && selected.height <= 2160)
						&& i < sizes.size()) {
					i++;
					selected = sizes.get(i);
				}
				for (int j = i; j < sizes.size(); j++) {
					if (sizes.get(j).width <= 4096
							&& sizes.get(j).height <= 2160) {
						if (selected.width * selected.height < sizes.get(j).width * sizes.get(j).height) {
							selected = sizes.get(j);
						}
					}
				}
				setPreviewSize(selected.width, selected.height);
			}
		}

		// Runs after the sensor orientation and facing were passed to the tracker above.
		updateOrientation();

		if (listener != null) {
			listener.onPreviewStarted();
		}

		if (listener != null) {
			listener.onSizesUpdated();
		}
		frameCount = 0;
	}

	@Override
	public void setZoom(int zoom) {
		if (zoomSupported) {
			// Steps are clamped to 0..maxZoom; areas are reset and the listener is told even when
			// zoom is unsupported.
			if (zoom < 0) {
				zoom = 0;
			} else if (zoom > maxZoom) {
				zoom = maxZoom;
			}
			if (this.zoom != zoom) {
				this.zoom = zoom;
				Camera.Parameters params = camera.getParameters();
				params.setZoom(zoom);
				camera.setParameters(params);
			}
		}
		resetFocusAndMetering();

		if (listener != null) {
			listener.onZoomSupportChanged(zoomSupported);
		}
	}

	@Override
	public void switchCamera() {
		// Cycles through camera ids in order; with one camera nextId equals cameraId, and
		// onFacingChanged(false) reports that nothing switched.
		int nextId = (cameraId + 1) % Camera.getNumberOfCameras();
		if (cameraId == nextId) {
			// Preventing switching camera to the same camera.
			if (listener != null) {
				listener.onFacingChanged(false);
			}
			return;
		}

		cameraId = nextId;
		releaseCamera();
		openCamera();
		if (camera == null) {
			return;
		}
		// openCamera attaches no texture, so the saved surfaceTexture is reattached here; on
		// IOException the new camera is released and nulled.
		try {
			camera.setPreviewTexture(surfaceTexture);
			camera.startPreview();
		} catch (IOException e) {
			if (camera != null) {
				camera.release();
			}
			camera = null;
		}
		if (listener != null) {
			listener.onFacingChanged(true);
		}
	}

	@Override
	public void toggleFlash() {
		if (flashSupported) {
			Camera.Parameters params = camera.getParameters();
			// Alternates between off and torch, and flashOn mirrors the mode for isFlashOn.
			if (flashMode.equals(Parameters.FLASH_MODE_OFF)) {
				flashMode = Parameters.FLASH_MODE_TORCH;
				flashOn = true;
			} else {
				flashMode = Parameters.FLASH_MODE_OFF;
				flashOn = false;
			}
			params.setFlashMode(flashMode);
			camera.setParameters(params);
		}
		if (listener != null) {
			listener.onFlashAvailabilityChanged(flashSupported);
		}
	}

	@Override
	public void release() {
		flashOn = false;
		// The orientation tracker is disabled and dropped, so setListeners must be called again to
		// get orientation callbacks after reopening.
		if (displayOrientation != null) {
			displayOrientation.disable();
			displayOrientation = null;
		}
		previewing = false;
		releaseCamera();
		if (listener != null) {
			listener.onReleased();
		}
	}
}
