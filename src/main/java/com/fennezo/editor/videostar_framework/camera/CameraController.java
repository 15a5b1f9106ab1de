package com.fennezo.editor.videostar_framework.camera;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;

import com.fennezo.editor.videostar_framework.preview.PreviewSizes;
import com.fennezo.editor.videostar_framework.types.RecordingPreset;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base for the camera implementations. It holds the state shared by them. Subclasses fill the
 * capability flags, the exposure range and previewSizeList when a camera is opened.
 */
public abstract class CameraController{
    private static final String TAG = CameraController.class.getSimpleName();
    // A callback to receive various camera event
    protected CameraListener listener = null;
    // Receives the orientations computed by the display orientation tracker
    protected SizeListener callback = null;
    // Used to decide device orientation
    protected DisplayOrientation displayOrientation = null;
    // Whether the surface is being previewed
    protected boolean previewing = false;
    // Application context
    protected Context context = null;
    // Surface texture used for camera to display
    protected SurfaceTexture surfaceTexture = null;
    // The current preview width and height of the camera
    protected int previewWidth = 0, previewHeight = 0;
    // The preview width and height preferred by the application
    protected int preferredWidth = 0, preferredHeight = 0;
    // Orientation of the camera image. This value should be a multiple of 90.
    protected int orientation = 0;

    // Facing of the current camera which is chosen by the application
    protected boolean frontFacing = false;
    // Whether the flash is on.
    protected boolean flashOn = false;
    // Whether the flash is supported.
    protected boolean flashSupported = false;
    // Whether exposure is supported. Depending on device and current camera
    // facing.
    protected boolean exposureSupported;
    // Whether auto focus is supported. Depending on device and current camera
    // facing.
    protected boolean autoFocusSupported;
    // Current exposure compensation index.
    protected float exposure = 0.0f;
    // Min and max supported exposure compensation index
    protected int minExposure, maxExposure;

    // Percentage of the exposure compensation range covered by one step.
    protected float exposureStep;
    // Whether the camera support zoom
    protected boolean zoomSupported = false;
    // Whether the device has a front and a back camera
    protected boolean hasFrontCamera = false, hasBackCamera = false;
    // Current and max zoom steps.
    protected int maxZoom = 0, zoom = 0;
    // List of zoom ratios.
    protected ArrayList<Integer> zoomRatios;
    // Supported preview sizes.
    protected CopyOnWriteArrayList<PreviewSize> previewSizeList = new CopyOnWriteArrayList<PreviewSize>();
    // All preview sizes. The ones supported by device are the subset of such.
    protected ArrayList<PreviewSize> supportedSizes;

    protected int frameCount = 0;

    /**
     * supportedSizes is every size the app knows. previewSizeList stays empty until a subclass
     * intersects it with the camera's sizes.
     */
    CameraController(Context context) {
        this.context = context;
        supportedSizes = PreviewSizes.load(context);
    }

    /**
     * Set the preview surface dimension. The method can be called before
     * openCamera to suggest the camera preview size. But, the final size is
     * chosen by the implementation if it does not match any of the supported
     * preview sizes of the camera. But, if the width and height matches a
     * supported size of the camera, that size will be used.
     *
     * @param width  The preferred width of the surface to display.
     * @param height The preferred height of the surface to display
     */
    public void setPreferredSize(int width, int height) {
        this.preferredWidth = width;
        this.preferredHeight = height;
    }

    /**
     * Return whether the surface is being previewed.
     *
     * @return Return whether the surface is being previewed.
     */
    public boolean isPreviewing() {
        return previewing;
    }

    /**
     * Return the current preview width. It is the width of frames from the
     * camera and could differ from the width of the surface on which it is
     * displayed.
     *
     * @return The preview width in pixels.
     */
    public int getPreviewWidth() {
        return previewWidth;
    }

    /**
     * Return the current preview height. It is the height of frames from the
     * camera and could differ from the height of the surface on which it is
     * displayed.
     *
     * @return The preview height in pixels.
     */
    public int getPreviewHeight() {
        return previewHeight;
    }

    /**
     * Get the current camera facing.
     *
     * @return Whether the chosen camera is front facing.
     */
    public boolean isFrontFacing() {
        return frontFacing;
    }

    /**
     * Get whether the flash is set or not.
     *
     * @return Whether the flash is set.
     */
    public boolean isFlashOn() {
        return flashOn;
    }

    /**
     * Get the orientation of the frames.
     *
     * @return The orientation of the frames.
     */
    public int getSensorOrientation() {
        return orientation;
    }

    /**
     * Adjust the camera exposure compensation.
     *
     * @param delta The change of the exposure level in percent of the range
     */
    public abstract void adjustExposure(int delta);

    /**
     * Return the max zoom supported by the camera. The value is also the count
     * of zoom step. The zoom value(e.g. zoom ratio) of each step could be
     * retrieved through {@link #getZoomRatios} method.
     *
     * @return The max zoom step supported.
     */
    public int getMaxZoom() {
        return maxZoom;
    }

    /**
     * Whether zoom is currently supported.
     *
     * @return Whether zoom is supported.
     */
    public boolean isZoomSupported() {
        return zoomSupported;
    }

    /**
     * Get the current exposure compensation as a percentage of the supported
     * range.
     *
     * @return The exposure level compensation in percentage.
     */
    public float getExposureLevel() {
        // exposureStep is 100 / (maxExposure - minExposure). For a range of -12..12 the step is
        // about 4.17, so an exposure of 0 gives 50 and an exposure of 12 gives 100.
        return (exposure - minExposure) * exposureStep;
    }

    /**
     * Return the list of zoom ratios supported by the camera.
     *
     * @return List of supported zoom ratios. Null if zoom is not supported.
     */
    public ArrayList<Integer> getZoomRatios() {
        return zoomRatios;
    }

    /**
     * Get the current zoom step.
     *
     * @return The current zoom step.
     */
    public int getZoom() {
        return zoom;
    }

    /**
     * Update display orientation based on current device orientation.
     */
    public void updateOrientation() {
        if (displayOrientation != null) {
            displayOrientation.updateDisplayRotation();
        }
    }

    /**
     * Set the facing of the camera. This method also chooses which camera to be
     * used based on the facing if there are multiple cameras on the device.
     *
     * @param front Whether to use front camera.
     */
    public abstract void selectCamera(boolean front);

    /**
     * Build camera focus area list based on screen coordinates.
     *
     * @param x   Touch x coordinate relative to preview surface.
     * @param y   Touch y coordinate relative to preview surface.
     * @param mat The display orientation matrix.
     * @return A camera focus area list that is required by the camera.
     */
    protected ArrayList<FocusArea> buildFocusAreas(float x, float y, Matrix mat) {
        // The matrix maps the touch point into the camera's -1000..1000 area space before the box
        // is built.
        float[] pts = {x, y};
        mat.mapPoints(pts);
        x = pts[0];
        y = pts[1];

        // This is a 100x100 box centred on the point. A side that passes the edge is pinned and
        // the box slides back at full size. For example, x = -980 gives left -1030, which becomes
        // -1000..-900.
        Rect rect = new Rect();
        rect.left = (int) x - 50;
        rect.right = (int) x + 50;
        rect.top = (int) y - 50;
        rect.bottom = (int) y + 50;

        if (rect.left < -1000) {
            rect.left = -1000;
            rect.right = rect.left + 100;
        } else if (rect.right > 1000) {
            rect.right = 1000;
            rect.left = rect.right - 100;
        }
        if (rect.top < -1000) {
            rect.top = -1000;
            rect.bottom = rect.top + 100;
        } else if (rect.bottom > 1000) {
            rect.bottom = 1000;
            rect.top = rect.bottom - 100;
        }

        ArrayList<FocusArea> focusArea = new ArrayList<FocusArea>();
        // 1000 is the highest weight a camera area accepts.
        focusArea.add(new FocusArea(rect, 1000));
        return focusArea;
    }

    /**
     * Open the selected camera and choose a preview size. The callback
     * {@link CameraListener#onPreviewStarted()} will be called after the camera
     * is opened. If the camera cannot be opened,
     * {@link CameraListener#onError()} is called instead.
     *
     * @see #setPreviewTexture
     */
    public abstract void openCamera();

    /**
     * Start previewing by displaying frames on the passed surface.
     *
     * @param texture The texture used for previewing.
     */
    public abstract void setPreviewTexture(SurfaceTexture texture);

    /**
     * Set the preview size. The size should be one of the supported preview
     * sizes of the camera.
     *
     * @param width  The width of the preview size.
     * @param height the height of the preview size.
     */
    public abstract void setPreviewSize(int width, int height);

    /**
     * Set the camera zoom step.
     *
     * @param zoom Zoom value.
     */
    public abstract void setZoom(int zoom);

    /**
     * Set the focus of the camera to a specified on-screen position.
     *
     * @param x   Touch x coordinate relative to preview surface.
     * @param y   Touch y coordinate relative to preview surface.
     * @param mat The display orientation matrix.
     */
    public abstract void focusAt(float x, float y, Matrix mat);

    /**
     * Switch to the next camera of the device.
     */
    public abstract void switchCamera();

    /**
     * Toggle the torch if supported by the camera.
     *
     * @see CameraListener#onFlashAvailabilityChanged
     */
    public abstract void toggleFlash();

    /**
     * Get whether the camera supports any of the known preview sizes.
     *
     * @return Whether there are supported preview sizes.
     */
    public boolean hasPreviewSizes() {
        // This is false until openCamera has matched at least one known size.
        return previewSizeList.size() != 0;
    }
    
    /**
     * Select a preview size. The size is applied only if it is one of the
     * supported preview sizes and differs from the current one.
     *
     * @param width  The preferred width of the preview size to be chosen.
     * @param height The preferred height of the preview size to be chosen.
     * @return Whether the preferred size has been chosen.
     */
    public boolean selectPreferredSize(int width, int height) {
        // The preference is stored even when false is returned, so a later openCamera can still
        // pick it.
        this.preferredWidth = width;
        this.preferredHeight = height;

        boolean found = false;

        // With one or no size there is nothing to switch to.
        if (!hasPreviewSizes() || previewSizeList.size() == 1) {
            return false;
        }

        for (PreviewSize size : previewSizeList) {
            if (width == size.width && height == size.height) {

                // This counts as a change when width or height differs from the current
                // preview. A size equal in both dimensions is not applied.
                found = (width != previewWidth || height != previewHeight);
                break;
            }
        }

        if (!found) {
            return false;
        }

        setPreviewSize(width, height);

        return true;
    }

    /**
     * This builds and enables a new orientation tracker that reports to callback. getOrientation
     * returns 0 until this has run.
     */
    public void setListeners(CameraListener listener, SizeListener callback) {
        this.listener = listener;
        this.callback = callback;
        displayOrientation = new DisplayOrientation(context, this.callback);
        displayOrientation.enable();
    }

    /**
     * Turn off the flash and release the camera to free resources.
     */
    public abstract void release();

    /**
     * Get the current screen orientation.
     *
     * @return One of the four orientations in {0, 90, 180, 270}
     */
    public int getOrientation() {
        return displayOrientation != null ? displayOrientation.getCurrentOrientation() : 0;
    }

    /**
     * Each size maps by height alone. Heights other than 480, 720 or 1080 add nothing. Two sizes
     * with the same height add the same preset twice.
     */
    public ArrayList<RecordingPreset> getRecordingPresets() {
        ArrayList<RecordingPreset> presets = new ArrayList<RecordingPreset>();
        for (PreviewSize previewSize : previewSizeList) {
            switch (previewSize.height) {
                case 480:
                    presets.add(RecordingPreset.VZRecordingPreset640X480);
                    break;
                case 720:
                    presets.add(RecordingPreset.VZRecordingPreset1280X720);
                    break;
                case 1080:
                    presets.add(RecordingPreset.VZRecordingPreset1920X1080);
                    break;
            }
        }

        return presets;
    }

    /**
     * Whether flash is supported
     *
     * @return Whether flash is supported
     */
    public boolean isFlashSupported() {
        return flashSupported;
    }

    /**
     * Whether exposure is supported
     *
     * @return Whether exposure is supported
     */
    public boolean isExposureSupported() {
        return exposureSupported;
    }

    /**
     * Whether auto focus is supported
     *
     * @return Whether auto focus is supported
     */
    public boolean isAutoFocusSupported() {
        return autoFocusSupported;
    }
}
