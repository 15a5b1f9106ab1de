/*
 * Drives one camera2 device for video preview: it picks a camera id, opens the device with
 * callbacks on a background handler thread, runs a capture session on the app's SurfaceTexture,
 * and applies focus, exposure, zoom, flash and frame-rate settings through one shared
 * CaptureRequest.Builder. Opening is asynchronous: DeviceStateCallback stores the device and calls
 * updatePreviewSize, which picks a size for setPreviewSize, which rebuilds the session through
 * recreatePreview and reloads capabilities. A session is built once both a device and a texture
 * exist, by whichever of the open path and setPreviewTexture comes second, and
 * SessionStateCallback then attaches the surface and starts the repeating request. Settings
 * written to the builder reach the camera only when sent while a session is present, and AF
 * triggers are fired in a single capture and then reset to IDLE. release closes the session and
 * device and stops the thread.
 */
package com.fennezo.editor.videostar_framework.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Camera2 controller class that can open/close and operate camera
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Camera2Controller extends CameraController {

    private static final String TAG = Camera2Controller.class.getSimpleName();

    /**
     * Id of the camera that openCamera2 opens; set by the constructor, selectCamera and
     * switchCamera, and null if the constructor found no camera that is not front-facing.
     */
    private String cameraId;

    private HandlerThread backgroundThread;
    /**
     * Handler on backgroundThread, passed to openCamera and to every repeating or one-shot
     * request; null before openCamera and after release.
     */
    private Handler backgroundHandler;

    /**
     * Written by DeviceStateCallback when the device opens and cleared on disconnect, error or
     * close; SessionStateCallback drops a session that configures while this is null.
     */
    CameraDevice cameraDevice;
    /**
     * Shared request that every update builds from; createPreviewSession replaces it with a fresh
     * record template each time, which drops earlier flash, zoom, exposure and AF values.
     */
    CaptureRequest.Builder requestBuilder;

    /**
     * Output surface wrapping surfaceTexture; package-private so SessionStateCallback can add it
     * as a request target.
     */
    Surface previewSurface;
    CameraCaptureSession captureSession;

    private CameraCharacteristics characteristics;
    private CameraManager cameraManager;

    /**
     * Updated by setPreviewSize and used by createPreviewSession as the texture buffer size.
     */
    private PreviewSize previewSize = new PreviewSize(1920, 1080);

    /**
     * Toggled between OFF and TORCH by toggleFlash and reset to OFF whenever openCamera2 runs.
     */
    private int flashMode = CaptureRequest.FLASH_MODE_OFF;

    /**
     * Scans every camera to set hasFrontCamera and hasBackCamera, and leaves cameraId on the last
     * listed camera whose facing is not front, so the default is never a front camera. If access
     * fails partway, the flags reflect only the cameras seen so far.
     */
    Camera2Controller(Context context) {
        super(context);

        cameraManager = (CameraManager) this.context.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : cameraManager.getCameraIdList()) {
                CameraCharacteristics chars = cameraManager.getCameraCharacteristics(id);
                if(chars.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT){
                    hasFrontCamera = true;
                } else {
                    if (chars.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK) {
                        hasBackCamera = true;
                    }
                    cameraId = id;
                    frontFacing = false;
                }
            }
        } catch (CameraAccessException ignore) {
        }
    }

    /**
     * Stops the repeating request before closing so no further frames are requested; if
     * stopRepeating throws, the session stays open and the field keeps it.
     */
    private void closeCaptureSession() {
        try {
            if (captureSession != null) {
                captureSession.stopRepeating();
                captureSession.close();
                captureSession = null;
            }
        } catch (CameraAccessException ignore) {
        }
    }

    /**
     * Closes the session and then the device, dropping both references so later updates become
     * no-ops; unlike closeCaptureSession it does not stop the repeating request first.
     */
    private void closeCamera() {
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
    }

    /**
     * quitSafely lets messages already due run before the looper stops, and join blocks until the
     * thread ends; if interrupted while waiting, both fields keep their values.
     */
    private void stopBackgroundThread() {
        try {
            if (backgroundThread != null) {
                backgroundThread.quitSafely();
                backgroundThread.join();
                backgroundThread = null;
                backgroundHandler = null;
            }
        } catch (InterruptedException ignore) {
            // Carry on ...
        }
    }

    /**
     * Sets one AF region spanning the current crop or active rect, starting at its top-left corner
     * with weight 0. Does nothing on an empty rect or when the device reports no AF regions.
     * Example: a 4000x3000 rect at the origin gives x 0, y 0, width 3999, height 2999.
     */
    final void updateMeteringRegions() {
        final Rect sensorArraySize = getActiveRect();
        if (sensorArraySize.width() <= 0 || sensorArraySize.height() <= 0) return;

        boolean changed = false;

        int maxRegionsAf = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
        if (maxRegionsAf > 0) {
            MeteringRectangle[] regionsAf = new MeteringRectangle[1];
            regionsAf[0] = new MeteringRectangle(sensorArraySize.left, sensorArraySize.top, sensorArraySize.width() - 1, sensorArraySize.height() - 1, 0);
            requestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, regionsAf);
            changed = true;
        }

        if (changed) {
            updatePreview();
        }
    }

    /**
     * Sends CANCEL in a single capture so any running AF scan is reset once, then puts IDLE back
     * into the repeating request, because a trigger left there would be resent with every frame.
     */
    private void triggerAutoFocus() {
        requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
        captureStill();
        requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
        updatePreview();
    }

    /**
     * One-shot capture of the current builder state with no result callback; it does nothing
     * without a session and ignores any failure.
     */
    private void captureStill() {
        try {
            if (captureSession != null) {
                captureSession.capture(requestBuilder.build(), null, backgroundHandler);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Replaces the repeating request with the current builder state; builder changes reach the
     * camera only through this, captureStill or toggleFlash, and with no session nothing is sent.
     */
    final void updatePreview() {
        try {
            if (captureSession != null) {
                captureSession.setRepeatingRequest(requestBuilder.build(), null, backgroundHandler);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Returns the builder's crop region when one is set, else the sensor active array shifted to
     * the origin with its size kept: (8, 8, 4008, 3008) becomes (0, 0, 4000, 3000).
     */
    private Rect getActiveRect() {
        Rect rect = null;
        if (requestBuilder != null) {
            rect = requestBuilder.get(CaptureRequest.SCALER_CROP_REGION);
            if (rect != null) return rect;
        }
        // return initial rect if method called too early
        rect = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        rect.right -= rect.left;
        rect.left = 0;
        rect.bottom -= rect.top;
        rect.top = 0;
        return rect;
    }

    private Rect mapToSensorRect(Rect cropRect, Rect meteringRect) {
        // maps a rect given in [-1000, 1000] coordinates onto the crop region, clamped to its bounds
        double centerX = (meteringRect.left + 1000) / 2000d;
        double centerY = (meteringRect.top + 1000) / 2000d;
        double sizeX = (meteringRect.right + 1000) / 2000d;
        double sizeY = (meteringRect.bottom + 1000) / 2000d;

        // The edge fractions are scaled by width-1 or height-1 and offset by the crop origin. With
        // a 4000x3000 crop at the origin, (-100, -100, 100, 100) gives fractions 0.45 and 0.55 and
        // the rect (1799, 1349, 2199, 1649).
        int left = (int) (centerX * (cropRect.width() - 1) + cropRect.left);
        int right = (int) (sizeX * (cropRect.width() - 1) + cropRect.left);
        int top = (int) (centerY * (cropRect.height() - 1) + cropRect.top);
        int bottom = (int) (sizeY * (cropRect.height() - 1) + cropRect.top);
        left = Math.max(left, cropRect.left);
        right = Math.max(right, cropRect.left);
        top = Math.max(top, cropRect.top);
        bottom = Math.max(bottom, cropRect.top);
        left = Math.min(left, cropRect.right);
        right = Math.min(right, cropRect.right);
        top = Math.min(top, cropRect.bottom);
        bottom = Math.min(bottom, cropRect.bottom);

        return new Rect(left, top, right, bottom);

    }

    private MeteringRectangle toMeteringRectangle(Rect activeArray, FocusArea focusArea) {
        final Rect boundedRect = mapToSensorRect(activeArray, focusArea.area);
        return new MeteringRectangle(boundedRect, focusArea.weight);
    }

    /**
     * Returns early without a texture. Each call builds a new TEMPLATE_RECORD builder and a new
     * Surface; the surface is the session's only output but becomes a request target only in
     * SessionStateCallback.onConfigured. A null handler delivers session callbacks on the calling
     * thread's looper.
     */
    private void createPreviewSession(SurfaceTexture surfaceTexture) {
        if (surfaceTexture == null) return;
        try {
            // Setting the texture buffer size before the session is created makes the camera
            // produce frames at this size for the surface.
            surfaceTexture.setDefaultBufferSize(previewSize.width, previewSize.height);
            if (cameraDevice != null) {
                requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
                requestBuilder.set(CaptureRequest.CONTROL_CAPTURE_INTENT, CaptureRequest.CONTROL_CAPTURE_INTENT_VIDEO_RECORD);
                //If Surface already present remove it
                if(previewSurface != null) {
                    requestBuilder.removeTarget(previewSurface);
                    previewSurface = null;
                }
                previewSurface = new Surface(surfaceTexture);
                try {
                    cameraDevice.createCaptureSession(
                            Collections.singletonList(previewSurface),
                            new SessionStateCallback(this),
                            null);
                } catch (Exception ignore) {
                }
            }
        } catch (CameraAccessException ignore) {
        }
    }

    /**
     * Sends the AF mode with IDLE in the repeating request, fires START once in a single capture,
     * then restores IDLE so the trigger is not repeated. With no session yet, only the builder
     * changes and the values go out when a session is configured.
     */
    private void setFocusMode(int mode) {
        if (requestBuilder != null) {
            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, mode);
            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
            updatePreview();
            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
            captureStill();
            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);

            updateMeteringRegions();
        }
    }

    /**
     * The device arrives later in DeviceStateCallback.onOpened on backgroundHandler, while
     * characteristics, flash support, sensor orientation and facing are read here straight away.
     */
    private void openCamera2() {
        flashMode = CaptureRequest.FLASH_MODE_OFF;
        flashOn = false;
        try {
            characteristics = cameraManager.getCameraCharacteristics(cameraId);
            // Zeroing the stored size makes the setPreviewSize call that follows the open see a
            // change, so it rebuilds the session and reloads capabilities even for the same size.
            previewHeight = 0;
            previewWidth = 0;
            CameraDevice.StateCallback stateCallback = new DeviceStateCallback(this);
            cameraManager.openCamera(cameraId, stateCallback, backgroundHandler);

            Boolean flashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            flashSupported = flashAvailable != null && flashAvailable;

            orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);

            frontFacing = characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT;

            if(displayOrientation != null) {
                displayOrientation.setSensorOrientation(orientation);
                displayOrientation.setFrontFacing(frontFacing);
            }

            updateOrientation();
        } catch (CameraAccessException ignore) {
        }
    }

    /**
     * Acts only once a texture is set; an existing session is sent the current settings and closed
     * before a new one is created from the same texture.
     */
    private void recreatePreview() {
        //Recreate Only If It Was Created Before
        if (surfaceTexture != null) {
            if (captureSession != null) {
                updatePreview();
                captureSession.close();
                captureSession = null;
            }
            createPreviewSession(surfaceTexture);
        }
    }

    /**
     * Collects the camera output sizes that match the supported sizes into previewSizeList
     * and selects a preview size from them, or from the raw output sizes if none match.
     */
    final void updatePreviewSize() {
        // Get the output sizes for the renderer
        try {
            // On failure the characteristics loaded earlier are used.
            characteristics = cameraManager.getCameraCharacteristics(cameraId);
        } catch (CameraAccessException ignore) {
        }

        Size[] outputSizes = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                .getOutputSizes(SurfaceTexture.class);

        previewSizeList.clear();

        // Keeps each supported size the camera can output to a SurfaceTexture, in output-size
        // order; a size listed twice in supportedSizes is added twice.
        for (Size sz : outputSizes) {
            for (PreviewSize supportedSize : supportedSizes) {
                if (supportedSize.width == sz.getWidth() && supportedSize.height == sz.getHeight()) {
                    previewSizeList.add(supportedSize);
                }
            }
        }
        frameCount = 0;
        if (!hasPreviewSizes()) {
            // Fallback is the largest output by area within 4096x2160. With outputs 4608x3456,
            // 3840x2160 and 1920x1080, the first is skipped and 3840x2160 is chosen.
            int i = 0;
            Size sz = outputSizes[0];
            while ((sz.getWidth() > 4096 || sz.getHeight() > 2160) && i < outputSizes.length) {
                sz = outputSizes[++i];
            }
            for (int j = i; j < outputSizes.length; j++) {
                if (outputSizes[j].getWidth() <= 4096 &&
                        outputSizes[j].getHeight() <= 2160 && (sz.getWidth() * sz.getHeight()) < (outputSizes[j].getWidth() * outputSizes[j].getHeight())) {
                    sz = outputSizes[j];
                }
            }
            setPreviewSize(sz.getWidth(), sz.getHeight());
        } else {
            //UI page will take help of previewSizeList to show the list of supported sizes by the app
            List<PreviewSize> sizes = new ArrayList<>(previewSizeList);
            // Collections.sort is stable, so sizes of equal height keep their output-size order
            // after the tallest-first sort.
            Collections.sort(sizes, new ResolutionComparator(this));
            previewSizeList = new CopyOnWriteArrayList<>(sizes);
            // preferredWidth and preferredHeight act as a requested size. It is used only if it appears in the
            // list, and setPreviewSize clears them after any change.
            if (preferredHeight <= 0 || preferredWidth <= 0) {
                // Without a preference, the first and tallest entry is used.
                setPreviewSize(previewSizeList.get(0).width, previewSizeList.get(0).height);
            } else {
                boolean match = false;
                for (PreviewSize size : previewSizeList) {
                    if (preferredWidth == size.width && preferredHeight == size.height) {
                        match = true;
                    }
                }

                if (match) {
                    setPreviewSize(preferredWidth, preferredHeight);
                } else {
                    setPreviewSize(previewSizeList.get(0).width, previewSizeList.get(0).height);
                }
            }
        }
        // listener is called here without a null check, so it must be set before a camera opens.
        listener.onSizesUpdated();
    }

    /**
     * A later range wins over the current pick if it has a higher upper bound, or a higher lower
     * bound and an upper bound no lower; the pick is kept in prev only when its upper bound is at
     * most maxDimen. Trace with [15,15], [15,30], [30,30]: prev becomes [15,15], then [15,30],
     * then [30,30], which is sent. requestBuilder must exist, as it does when SessionStateCallback
     * calls this.
     */
    final void updateFpsRange() {
        Range<Integer>[] ranges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        if (ranges != null) {
            // Keep the last chosen range whose upper bound does not exceed maxDimen
            int prevLower = -1, prevUpper = -1, lower = -1, upper = -1;
            int maxDimen = 30000;
            for (Range<Integer> range : ranges) {
                if (range.getLower() > prevLower && range.getUpper() >= prevUpper) {
                    lower = range.getLower();
                    upper = range.getUpper();
                }
                if (range.getUpper() > prevUpper) {
                    lower = range.getLower();
                    upper = range.getUpper();
                }
                if (range.getUpper() <= maxDimen) {
                    prevUpper = upper;
                    prevLower = lower;
                }

            }
            Range<Integer> targetFps = null;
            if (prevLower != -1) {
                targetFps = new Range<>(prevLower, prevUpper);
            } else if (lower != -1) {
                targetFps = new Range<>(lower, upper);
            }
            requestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, targetFps);
            updatePreview();
        }
    }

    /**
     * Cancels AF and resets the region to the whole crop, then replaces it with the mapped focus
     * areas, switches to AF_MODE_AUTO and fires one START between IDLE requests. The regions array
     * has one slot per focus area and is applied only if the device reports AF regions; the
     * listener hears AF support on every call.
     */
    @Override
    public void focusAt(float x, float y, Matrix matrix) {
        if (autoFocusSupported) {
            ArrayList<FocusArea> focusAreas = buildFocusAreas(x, y, matrix);
            triggerAutoFocus();
            updateMeteringRegions();
            final Rect sensorArraySize = getActiveRect();
            MeteringRectangle[] regionsAf = new MeteringRectangle[focusAreas.size()];

            int maxRegionsAf = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
            if (maxRegionsAf > 0) {
                int i = 0;
                for (FocusArea focusArea : focusAreas) {
                    regionsAf[i++] = toMeteringRectangle(sensorArraySize, focusArea);
                }
                requestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, regionsAf);
            }

            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_AUTO);

            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
            updatePreview();
            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
            captureStill();
            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);

            updatePreview();
        }

        listener.onAutoFocusSupportChanged(autoFocusSupported);
    }

    /**
     * delta is on a 100-point scale spanning the whole compensation range: with a range of -12 to
     * 12, exposureStep is 100/24, so delta 25 from 0 moves six steps. The clamped result is stored
     * unrounded and sent truncated to int, so delta 10 stores 2.4 and requests 2. Nothing is
     * applied unless the builder already holds a compensation value.
     */
    @Override
    public void adjustExposure(int delta) {
        if (exposureSupported) {
            float range = exposure * exposureStep + (float) delta;
            range = range / exposureStep;
            if (range > maxExposure) range = maxExposure;
            if (range < minExposure) range = minExposure;
            if (exposure != range) {
                if (requestBuilder.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION) != null) {
                    exposure = range;
                    requestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION,
                            (int) range);

                    updatePreview();
                }
            }
        }

        listener.onExposureSupportChanged(exposureSupported);
    }

    /**
     * Only a changed size does work: the size is stored, the session closed and rebuilt, and
     * exposure, AF and zoom capabilities reloaded. Because closeCaptureSession cleared the
     * session, setFocusMode changes only the builder here, and the values are sent when a new
     * session is configured.
     */
    @Override
    public void setPreviewSize(int width, int height) {
        if (previewWidth != width || previewHeight != height) {
            previewSize.width = width;
            previewWidth = width;
            previewSize.height = height;
            previewHeight = height;
            closeCaptureSession();
            recreatePreview();

            // Falls back to the stored characteristics if reloading them fails.
            CameraCharacteristics characteristics = this.characteristics;

            try {
                characteristics =
                        cameraManager.getCameraCharacteristics(cameraId);
            } catch (CameraAccessException ignore) {
            }

            //Exposure settings
            Range<Integer> exposureCompensation =
                    characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
            minExposure = exposureCompensation.getLower();
            maxExposure = exposureCompensation.getUpper();
            // Avoid exception when min and max exposure is 0
            if (minExposure == 0 && maxExposure == 0) {
                exposureSupported = false;
            } else {
                // Scale units per compensation step, which adjustExposure divides by; -12 to 12
                // gives about 4.17.
                exposureStep = 100.0f / ((float) maxExposure - (float) minExposure);
                exposureSupported = true;
            }

            // AutoFocus Settings
            int[] afModes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
            autoFocusSupported = false;
            if (afModes != null) {
                for (int AF_MODE : afModes) {
                    if (AF_MODE == CameraMetadata.CONTROL_AF_MODE_AUTO) {
                        autoFocusSupported = true;
                    }
                }
            }
            // Continuous video AF is preferred; plain auto mode is set only when continuous video
            // is not offered.
            boolean focusSet = false;
            if (afModes != null) {
                for (int mode : afModes) {
                    if (mode == CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO) {
                        setFocusMode(mode);
                        focusSet = true;
                        break;
                    }
                }
            }

            if (!focusSet && autoFocusSupported) {
                setFocusMode(CameraMetadata.CONTROL_AF_MODE_AUTO);
            }

            //Zoom settings
            float zoomSize = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            zoomSupported = zoomSize > 0;
            if (zoomSupported) {
                // Levels are spaced geometrically, 20 per doubling. A maximum of 4.0 gives 40
                // levels and a factor of about 1.0353, so the loop adds 103, 107 and so on up to
                // 386, then 400 is appended: 41 entries and maxZoom 40.
                int numZoomLevels = (int) (20 * Math.log(zoomSize + 0.00000000001) / Math.log(2));
                double zoomFactor = Math.pow(zoomSize, 1d / numZoomLevels);
                zoomRatios = new ArrayList<>();
                zoomRatios.add(100);
                double zoomRatio = 1.0;

                for (int i = 0; i < numZoomLevels - 1; i++) {
                    zoomRatio *= zoomFactor;
                    int zoomInt = (int) (100 * zoomRatio);
                    zoomRatios.add(zoomInt);
                }
                zoomRatios.add((int) (zoomSize * 100));
                maxZoom = zoomRatios.size() - 1;

            } else {
                zoomRatios = null;
            }
            // zoom is an index into zoomRatios, and setZoom ignores a request for the index
            // already stored.
            zoom = 0;

            //In case if caller doesn't have CameraControllerListener object
            if (listener != null) {
                listener.onPreviewSizeChanged();
            }

            // A size requested through preferredWidth and preferredHeight is used only once.
            preferredWidth = 0;
            preferredHeight = 0;
        }
    }

    /**
     * Later textures are ignored until release clears surfaceTexture.
     */
    @Override
    public void setPreviewTexture(SurfaceTexture surfaceTexture) {
        // Check if already app put what surface, if not put it.
        if (this.surfaceTexture == null) {
            previewing = true;
            this.surfaceTexture = surfaceTexture;
            recreatePreview();
        }
    }

    /**
     * Sets cameraId to the last listed camera with the requested facing without reopening, so it
     * takes effect on the next open; if none matches, cameraId is unchanged.
     */
    @Override
    public void selectCamera(boolean isFrontCamera) {
        try {
            for (String id : cameraManager.getCameraIdList()) {
                CameraCharacteristics chars = cameraManager.getCameraCharacteristics(id);
                if (isFrontCamera && chars.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT) {
                    cameraId = id;
                } else if (!isFrontCamera &&
                        chars.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK) {
                    cameraId = id;
                }
            }
        } catch (CameraAccessException ignore) {
        }
    }

    /**
     * The thread is started first because openCamera2 passes backgroundHandler to
     * CameraManager.openCamera.
     */
    @Override
    public void openCamera() {
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());

        openCamera2();
    }

    /**
     * Clamps the index into zoomRatios and, if it changed, crops the active array around its
     * centre by the ratio: a 4000x3000 array at ratio 200 gives dX 1000, dY 750 and crop (1000,
     * 750, 3000, 2250). Metering regions are then reset to the crop and the listener notified on
     * every call.
     */
    @Override
    public void setZoom(int levelIndex) {
        if (zoomSupported) {
            levelIndex = (levelIndex < 0) ? 0 : levelIndex;
            levelIndex = (levelIndex >= zoomRatios.size()) ? zoomRatios.size() - 1 : levelIndex;
            float scaledZoom = zoomRatios.get(levelIndex) / 100f;
            if (zoom != levelIndex) {
                zoom = levelIndex;
                Rect areaSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                int cX = areaSize.width() / 2;
                int cY = areaSize.height() / 2;
                int dX = (int) (areaSize.width() / (scaledZoom * 2.0));
                int dY = (int) (areaSize.height() / (scaledZoom * 2.0));
                Rect cropArea = new Rect(cX - dX, cY - dY, cX + dX, cY + dY);
                requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, cropArea);
                updatePreview();
            }
        }
        updateMeteringRegions();
        listener.onZoomSupportChanged(zoomSupported);
    }

    /**
     * Closes the current device, then picks the first camera whose facing differs and reopens
     * through openCamera2 on the existing backgroundHandler, which runs the whole open path again;
     * the listener's flag is true only when a different camera was found.
     */
    @Override
    public void switchCamera() {
        closeCamera();
        String oldId = cameraId;
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            CameraCharacteristics chars = manager.getCameraCharacteristics(cameraId);
            for (String id : manager.getCameraIdList()) {
                if (!Objects.equals(manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING),
                        chars.get(CameraCharacteristics.LENS_FACING))) {
                    cameraId = id;
                    break;
                }
            }
        } catch (CameraAccessException ignore) {
        }
        if (Objects.equals(cameraId, oldId)) {
            openCamera2();
            listener.onFacingChanged(false);
        } else {
            openCamera2();
            listener.onFacingChanged(true);
        }
    }

    /**
     * Alternates between OFF and TORCH, which keeps the flash lit during preview; the new mode is
     * pushed straight into the repeating request, and the listener hears flash support on every
     * call.
     */
    @Override
    public void toggleFlash() {
        if (flashSupported) {
            if (flashMode == CaptureRequest.FLASH_MODE_OFF) {
                flashOn = true;
                flashMode = CaptureRequest.FLASH_MODE_TORCH;
            } else {
                flashOn = false;
                flashMode = CaptureRequest.FLASH_MODE_OFF;
            }
            requestBuilder.set(CaptureRequest.FLASH_MODE,
                    flashMode);
            try {
                if (captureSession != null) {
                    captureSession.setRepeatingRequest(requestBuilder.build(),
                            null,
                            backgroundHandler);
                }
            } catch (CameraAccessException ignore) {
            }
        }

        listener.onFlashAvailabilityChanged(flashSupported);
    }

    /**
     * Clearing surfaceTexture lets a later setPreviewTexture be accepted again; the session and
     * device are closed before the background thread is stopped, and the listener is called only
     * if set.
     */
    @Override
    public void release() {
        // Reset flags to initial state
        flashOn = false;
        previewing = false;
        surfaceTexture = null;
        previewSurface = null;
        if(displayOrientation != null)
            displayOrientation.disable();
        // Close camera device
        closeCamera();
        stopBackgroundThread();
        if (listener != null) {
            listener.onReleased();
        }
    }
}
