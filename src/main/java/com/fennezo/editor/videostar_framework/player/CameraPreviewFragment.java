/*
 * Hosts the camera preview around a VideoCaptureRenderer created in the constructor. onCreateView
 * inflates the layout, registers the frame listener, starts the engine on the CameraSurfaceView
 * with an encoder listener, and adds a global-layout listener that later sends the laid-out size
 * and rotation to the engine. Most public methods forward to the engine; some check it for null,
 * which releaseViews sets in onDestroy, while the others dereference it directly and so belong
 * between construction and onDestroy, and those touching surfaceView also need onCreateView to
 * have run. onStart registers the engine as the surface holder's callback, and startRecording and
 * stopRecording bracket a capture by turning screen-keep-on and filter mode on and off.
 */
package com.fennezo.editor.videostar_framework.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.encoder.InstantActionListener;
import com.fennezo.editor.videostar.encoder.PickerOption;
import com.fennezo.editor.videostar_framework.camera.CameraListener;
import com.fennezo.editor.videostar_framework.types.RecordingPreset;
import com.fennezo.editor.videostar_framework.capture.VideoCaptureRenderer;
import com.fennezo.editor.videostar_framework.recording.RecordingCallback;
import com.fennezo.editor.videostar_framework.videocreation.CameraSurfaceView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class CameraPreviewFragment extends Fragment {

    static final String TAG = CameraPreviewFragment.class.getSimpleName();
    /**
     * Owned by this fragment from construction until onDestroy sets it to null; the helper tasks
     * and listeners read it directly.
     */
    VideoCaptureRenderer engine;
    /**
     * Set in onCreateView and null before that and after onDestroy, which is why the grid setting
     * is buffered in gridVisible.
     */
    CameraSurfaceView surfaceView;
    public RecordingCallback callback;
    /**
     * Set by setOutputFile and cleared by SavedRecordingHandler.checkPath, which posts the stop
     * notification only while it is true, so one recording yields one didStopRecording post.
     */
    boolean recording;
    boolean paused = false;
    /**
     * Applied to the surface view in onCreateView and restored by RestorePreviewTask when the
     * engine releases; RecorderFragment.setPreviewColor changes it, and a change after
     * onCreateView shows only at the next restore.
     */
    protected int backgroundColor = Color.BLACK;
    /**
     * Assigned at the end of onCreateView; LayoutReadyListener and ApplySizeTask read its size,
     * and applyOrientation posts nothing while it is null.
     */
    View rootView = null;

    private String filePath;
    /**
     * Holds a grid setting requested before the surface view exists; onCreateView copies it onto
     * the view, after which the view holds the state.
     */
    private boolean gridVisible = false;

    public CameraPreviewFragment() {
        engine = new VideoCaptureRenderer();
    }

    private void initViews() {
    }

    private void releaseViews() {
        if (engine != null) {
            engine = null;
        }
        if (filePath != null) {
            filePath = null;
        }

        if (surfaceView != null) {
            surfaceView = null;
        }
    }

    // Passes the laid-out view size and whether the display is in its natural rotation to the engine
    void applyOrientation() {
        boolean naturalOrientation;
        // Rotations 0 and 180 count as natural, 90 and 270 do not; getActivity is dereferenced, so
        // the fragment has to be attached here.
        switch (((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                naturalOrientation = true;
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                naturalOrientation = false;
                break;
            default:
                naturalOrientation = false;
                break;
        }
        if (rootView != null) {
            // Posting defers reading the width and height to ApplySizeTask on the UI thread's
            // queue, after the current layout pass.
            rootView.post(new ApplySizeTask(this, naturalOrientation));
        }
    }

    private void setOutputFile(String path) {
        filePath = path;
        // The renderer gets an unflipped output file and filter mode on; stopRecording turns
        // filter mode back off, so the pair brackets one capture.
        engine.setFlipped(false);
        engine.setOutputFile(new File(path));
        engine.setFilterMode(true);
        // Arms SavedRecordingHandler so the next checkPath reports the stop.
        recording = true;
    }

    public void markPaused() {
        paused = true;
    }

    public boolean isCapturing() {
        return engine.isCapturing();
    }

    public boolean isFlashSupported() {
        return engine.isFlashSupported();
    }

    public boolean isExposureSupported() {
        return engine.isExposureSupported();
    }

    public boolean isAutoFocusSupported() {
        return engine.isAutoFocusSupported();
    }

    public float getExposureLevel() {
        return engine.getExposureLevel();
    }

    public ArrayList<RecordingPreset> getSupportedPresets() {
        return engine.getSupportedSizes();
    }

    public int getZoom() {
        return engine.getZoom();
    }

    public void setFocus(float x, float y) {
        engine.focusAt(x, y);
    }

    public void setAspectMode(int mode) {
        if (engine != null) {
            engine.setAspectMode(mode);
        }
    }

    public void setInstantActionListener(InstantActionListener listener) {
        engine.setActionListener(listener);
    }

    public void setPickerOption(PickerOption option) {
        engine.setPreviewListener(option);
    }

    public void setCameraListener(CameraListener listener) {
        engine.setCallbacks(listener);
    }

    protected void setCallback(RecordingCallback callback) {
        // Readers check for null, so a null callback silences every forwarded event.
        this.callback = callback;
    }

    public void postToUi(Runnable runner) {
        // Runnables are dropped while the fragment is detached, so engine events arriving then
        // change no views.
        if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(runner);
        }
    }

    public void startRecording(String path) {
        // The screen stays on until stopRecording clears the flag.
        surfaceView.setKeepScreenOn(true);
        setOutputFile(path);
    }

    public void applyFlavour(HashMap<String, Object> params) {
        if (engine != null) {
            engine.sendParams(params);
        }
    }

    public void setGridVisible(boolean applied) {
        // Before onCreateView the value is only buffered; afterwards it goes straight to the view.
        if (surfaceView == null) {
            gridVisible = applied;
        } else {
            surfaceView.setGridVisibility(applied);
        }
    }

    public boolean setVideoSize(int width, int height) {
        // False both without an engine and when the engine returns false for the size message.
        return engine != null && engine.sendPreviewSizeMessage(width, height);
    }

    public int getMaxZoom() {
        return engine.getMaxZoom();
    }

    public void adjustExposure(int delta) {
        if (engine != null) {
            engine.adjustExposure(delta);
        }
    }

    public void setAudioFilter(HashMap<String, Object> options) {
        if (engine != null) {
            engine.setParams(options);
        }
    }

    public void selectCamera(boolean front) {
        engine.selectCamera(front);
    }

    public void applyVideoSize(int w, int h) {
        if (engine != null) {
            engine.setCameraParam(w, h);
        }
    }

    public boolean isZoomSupported() {
        return engine.isZoomSupported();
    }

    /**
     * FILTER_ID and FILTER_TYPE must both be Integers; a missing key throws NullPointerException
     * on unboxing. Type 0 sends the params with removeFilter(1), type 1 sends the id with removeFilter(0),
     * and any other type sends both and removes neither.
     */
    public void applyFilter(HashMap<String, Object> params) {
        int code = (Integer) params.get("FILTER_ID");
        int type = (Integer) params.get("FILTER_TYPE");
        switch (type) {
            case 0:
                setAudioFilter(params);
                removeFilter(1);
                break;
            case 1:
                setFilter(code);
                removeFilter(0);
                break;
            default:
                setFilter(code);
                setAudioFilter(params);
                break;
        }
    }

    public void setSuspended(boolean suspended) {
        engine.setSuspended(suspended);
    }

    public void setZoom(int level) {
        if (engine != null) {
            engine.setZoom(level);
        }
    }

    public ArrayList<Integer> getZoomRatios() {
        return engine.getSupportedZoomLevels();
    }

    public void setFilter(int code) {
        if (engine != null) {
            engine.setFilterId(code);
        }
    }

    public void switchCamera() {
        if (engine != null) {
            engine.sendSwitchCameraMessage();
        }
    }

    public void removeFilter(int type) {
        // The type goes straight to setCaptureMode; applyFilter passes 1 after audio params and 0
        // after a filter id.
        engine.setCaptureMode(type);
    }

    public boolean isFrontFacing() {
        return engine.isFrontFacing();
    }

    public void toggleFlash() {
        if (engine != null) {
            engine.sendToggleFlashMessage();
        }
    }

    public boolean isFlashOn() {
        return engine.isFlashOn();
    }

    public boolean hasPreviewSizes() {
        return engine != null && engine.hasPreviewSizes();
    }

    public boolean isGridVisible() {
        // Reads the buffered value until the surface view exists.
        return ((surfaceView == null) ? gridVisible : surfaceView.isGridVisible());
    }

    public int getVideoWidth() {
        return engine != null ? engine.getCameraWidth() : 0;
    }

    public int getVideoHeight() {
        // 0 without an engine, which CameraEventForwarder treats as no known height and maps to
        // the 720p preset.
        return engine != null ? engine.getCameraHeight() : 0;
    }

    public int getFlavourId() {
        // The engine's filter count serves as the current flavour id that
        // RecorderFragment.setTheme maps back to a theme.
        return engine.getFilterCount();
    }

    public long getDurationNanos() {
        // Nanoseconds; RecorderFragment.getRecordingMs clamps negatives to 0 and converts to
        // milliseconds.
        return engine.getRecordingDuration();
    }

    public void pauseRecording() {
        engine.startPausing();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recorder, container, false);
        // The layout has to contain a CameraSurfaceView with this id, or the cast fails.
        surfaceView = (CameraSurfaceView) view.findViewById(R.id.cameraSurfaceView);

        // Applies the grid setting and colour stored before the view existed.
        surfaceView.setGridVisibility(gridVisible);
        surfaceView.setBackgroundColor(backgroundColor);

        initViews();

        // PreviewStateListener clears the surface background when the engine reports ready and
        // restores backgroundColor on release.
        engine.setFrameListener(new PreviewStateListener(this));

        // Hook up app logic to UI
        engine.start(new SavedRecordingHandler(this), surfaceView);

        // rootView is assigned before the listener is added because LayoutReadyListener reads it;
        // the listener removes itself after the first layout with a nonzero size.
        rootView = view;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutReadyListener(this));
        return view;
    }

    @Override
    public void onDestroy() {
        // Release comes first because releaseViews drops the engine reference.
        engine.release();
        releaseViews();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeInternal();
    }

    /**
     * Opens the camera when the fragment is set to start by itself; the base fragment has nothing
     * to start.
     */
    public void onResumeInternal() {
    }

    @Override
    public void onStart() {
        super.onStart();

        // As a SurfaceHolder.Callback the engine then hears surface creation and destruction;
        // surfaceView has to exist, so onCreateView must have run.
        surfaceView.getHolder().addCallback(engine);
    }

    @Override
    public void onStop() {
        // The same engine request as stopEngine is issued on every stop, before super.onStop.
        engine.requestPreviewRefresh();

        super.onStop();
    }

    public void resumeRecording() {
        engine.resumeRecording();
    }

    public String getFilePath() {
        return filePath;
    }

    protected void stopRecording() {
        // Pairs with setOutputFile and startRecording, switching filter mode off and letting the
        // screen sleep again.
        engine.setFilterMode(false);
        surfaceView.setKeepScreenOn(false);
    }

    public boolean isEngineReady() {
        return engine != null && engine.isRunning();
    }

    public void startEngine() {
        // engine.resume runs only while attached; RecorderFragment.restartCamera then checks
        // isEngineReady to see whether the engine came up.
        if (getActivity() != null) {
            engine.resume();
        }
    }

    public void stopEngine() {
        engine.requestPreviewRefresh();
    }

    public void stopEngineAndWait() {
        engine.pausePreview();
    }

    public void hidePreview() {
        surfaceView.setVisibility(View.INVISIBLE);
    }

    public void showPreview() {
        surfaceView.setVisibility(View.VISIBLE);
    }

    public void hideSurface() {
        surfaceView.setVisibility(View.INVISIBLE);
    }

    public void showEmptyPreview() {
        // getContext is used, so this needs an attached fragment; RestorePreviewTask later
        // replaces this colour with backgroundColor when the engine releases.
        surfaceView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.video_empty_preview_color));
    }
}
