/*
 * Extends the preview fragment into a RecorderControl whose string-keyed settings map holds the
 * preset, default camera and torch, with missing defaults filled in onCreate. onCreateView
 * collects the type-0 audio filters, installs CameraEventForwarder, applies a pending default
 * camera and sends the preset's size. startCamera, or auto start on resume, starts the engine and
 * resends that size. setTheme and changePreset need a running engine that is not capturing,
 * setCamera and setPreset store their value and then throw if the engine runs, and such state
 * violations throw ErrorCodeException(0), while a null or unmatched preset throws
 * ErrorCodeException(1).
 */
package com.fennezo.editor.videostar_framework.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennezo.editor.videostar.effects.EffectCatalog;
import com.fennezo.editor.videostar_framework.types.AspectMode;
import com.fennezo.editor.videostar_framework.types.AudioEffect;
import com.fennezo.editor.videostar_framework.types.CameraFacing;
import com.fennezo.editor.videostar_framework.types.RecordingPreset;
import com.fennezo.editor.videostar_framework.types.SpeedEffect;
import com.fennezo.editor.videostar_framework.types.ThemeType;
import com.fennezo.editor.videostar_framework.types.TorchMode;
import com.fennezo.editor.videostar_framework.exception.ErrorCodeException;
import com.fennezo.editor.videostar_framework.recording.RecorderControl;
import com.fennezo.editor.videostar_framework.recording.RecordingCallback;
import com.fennezo.editor.videostar_framework.event.EventRouter;
import com.fennezo.editor.videostar_framework.switchmap.EffectCodeMapper;

import java.util.ArrayList;
import java.util.HashMap;

public class RecorderFragment extends CameraPreviewFragment implements RecorderControl {

    /**
     * Shared with CameraEventForwarder, which overwrites RECORDING_PRESET when the camera's size
     * changes.
     */
    HashMap<String, Object> settings;
    private EventRouter filterManager;
    private EffectCodeMapper themeMapper;
    private boolean resumed;
    /**
     * Filled in onCreateView with the type-0 entries of EffectCatalog.getAudioFilters; setTheme
     * searches it for a theme's default effect.
     */
    private ArrayList<HashMap<String, Object>> filterList;
    private boolean pendingSetup;
    private boolean autoStart;

    public RecorderFragment() {
        super();
        settings = new HashMap<>();
        resumed = false;
        filterList = new ArrayList<>();
        pendingSetup = false;
    }

    /**
     * startEngine acts only while attached; the size is sent only if the engine is running
     * afterwards.
     */
    private void restartCamera() {
        startEngine();
        if (isEngineReady()) {
            configureSize();
        }
    }

    private void configureSize() {
        RecordingPreset preset = (RecordingPreset) settings.get("RECORDING_PRESET");
        // getResolution throws ErrorCodeException(1) for a null preset; for 1920X1080 it gives
        // {1920, 1080}.
        int[] sizes = getResolution(preset);
        if (!setVideoSize(sizes[0], sizes[1])) {

        }
    }

    /**
     * Themes other than the three listed give null, which setTheme takes as having no default
     * effect.
     */
    private Object themeToEffect(ThemeType theme) {
        Object selected = null;
        switch (theme) {
            case VZFunnyTalkTheme:
                selected = AudioEffect.VZChipmunkAudioEffect;
                break;
            case VZChaplinTheme:
                selected = SpeedEffect.VZFastForward;
                break;
            case VZHauntedTheme:
                selected = SpeedEffect.VZSlowMotion;
                break;

        }
        return selected;
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    public RecordingPreset getRecordingPreset() {
        return ((RecordingPreset) settings.get("RECORDING_PRESET"));
    }

    public void startCamera() {
        // resumed is set even when the engine is already running and only the warning is logged.
        resumed = true;
        if (!isEngineReady()) {
            restartCamera();
        } else {
            Log.w("VZCamera", "Already Initialized");
        }
    }

    /**
     * With auto start set, the camera opens on resume and when a host opens it through
     * onResumeInternal, instead of waiting for startCamera.
     */
    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    @Override
    public void onResumeInternal() {
        // Checking isEngineReady first keeps startCamera from logging its already-initialized
        // warning on every resume.
        if (autoStart && !isEngineReady()) {
            startCamera();
        }
    }

    public void stopCamera() {
        resumed = false;
        // Stopping is skipped when the engine is not running; resumed is cleared either way.
        if (isEngineReady()) {
            stopEngine();
        }
    }

    public void stopCameraAndWait() {
        resumed = false;
        if (isEngineReady()) {
            stopEngineAndWait();
        }
    }

    public void finishRecording() {
        // Both a running engine and an active capture are required, otherwise
        // ErrorCodeException(0).
        if (!isEngineReady() || !isCapturing()) {
            throw new ErrorCodeException(0);
        }
        stopRecording();
    }

    public long getRecordingMs() {
        long nanos = getDurationNanos();
        // Negative durations read as 0; integer division then drops fractions, so 2,500,999,999 ns
        // gives 2500 ms.
        if (nanos < 0) {
            nanos = 0;
        }
        nanos /= 1000000;
        return nanos;
    }

    @Override
    public void setAspect(AspectMode aspectMode) {
        // VZAspectFill maps to mode 0 and every other value, null included, maps to 1.
        setAspectMode((aspectMode == AspectMode.VZAspectFill) ? 0 : 1);
    }

    @Override
    public void setCamera(CameraFacing camera) {
        // The value is stored even when the call then throws; onCreateView applies it once and
        // sets it back to null.
        settings.put("RECORDING_DEFAULT_CAMERA", camera);
        if (isEngineReady()) {
            throw new ErrorCodeException(0);
        }
    }

    @Override
    public void setTheme(ThemeType theme) {
        // Theme changes need a running engine that is not capturing.
        if (!isEngineReady() || isCapturing()) {
            throw new ErrorCodeException(0);
        }
        // The requested theme's code and the theme derived from the current flavour id go to
        // EventRouter, which decides whether to switch.
        int code = themeMapper.toThemeCode(theme);
        ThemeType currentTheme = themeMapper.toTheme(getFlavourId());
        if (filterManager.shouldHandle(theme, currentTheme, code)) {
            for (HashMap<String, Object> theme1 : EffectCatalog.getFlavours()) {
                // Ids are compared as unboxed ints, so an entry without FLAVOUR_ID throws
                // NullPointerException.
                if ((Integer) (theme1.get("FLAVOUR_ID")) == code) {
                    applyFlavour(theme1);
                    Object initialEffect = themeToEffect(theme);
                    // A theme without a default effect stops after applying the flavour.
                    if (initialEffect == null) {
                        break;
                    }
                    if (initialEffect instanceof SpeedEffect) {
                        int defaultSpeed = themeMapper.toSpeedCode(((SpeedEffect) initialEffect));
                        // The default effect is looked up among the type-0 entries collected in
                        // onCreateView. If nothing matches, the audio filter stays unchanged.
                        for (HashMap<String, Object> item : filterList) {
                            if ((Integer) (item.get("FILTER_ID")) == defaultSpeed) {
                                setAudioFilter(item);
                                break;
                            }
                        }
                    } else if (initialEffect instanceof AudioEffect) {
                        int defaultFilter = themeMapper.toAudioEffectCode(((AudioEffect) initialEffect));
                        for (HashMap<String, Object> item : filterList) {
                            if ((Integer) (item.get("FILTER_ID")) == defaultFilter) {
                                setAudioFilter(item);
                                break;
                            }
                        }
                    }
                    // Only the first flavour with a matching id is applied.
                    break;
                }
            }
        }
    }

    @Override
    public void setPreset(RecordingPreset preset) {
        settings.put("RECORDING_PRESET", preset);
        if (isEngineReady()) {
            throw new ErrorCodeException(0);
        }
    }

    public void changePreset(RecordingPreset preset) {
        if (preset == null) {
            throw new ErrorCodeException(1);
        }
        // Unlike setPreset, this resizes a running camera at once; it is refused while capturing
        // or when the engine is stopped.
        if (isEngineReady() && !isCapturing()) {
            settings.put("RECORDING_PRESET", preset);
            configureSize();
        } else {
            throw new ErrorCodeException(0);
        }
    }

    @Override
    public void setRecordingCallback(RecordingCallback callback) {
        setCallback(callback);
    }

    public int[] getResolution(RecordingPreset preset) {
        int[] sizes = new int[2];
        // Null is rejected before the switch, which would otherwise throw NullPointerException;
        // any preset outside the three listed reaches the default and throws.
        if (preset == null) {
            throw new ErrorCodeException(1);
        }
        switch (preset) {
            case VZRecordingPreset1280X720:
                sizes[0] = 1280;
                sizes[1] = 720;
                break;
            case VZRecordingPreset1920X1080:
                sizes[0] = 1920;
                sizes[1] = 1080;
                break;
            case VZRecordingPreset640X480:
                sizes[0] = 640;
                sizes[1] = 480;
                break;
            default:
                throw new ErrorCodeException(1);
        }
        return sizes;
    }

    public void setPreviewColor(int color) {
        // Only stored; it reaches the surface in onCreateView or when RestorePreviewTask runs.
        backgroundColor = color;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeMapper = new EffectCodeMapper();
        filterManager = new EventRouter();
        // Defaults fill only missing keys, so values set before onCreate survive; the preset
        // defaults to 1920x1080.
        if (settings.get("RECORDING_CAMERA") == null) {
            settings.put("RECORDING_CAMERA", CameraFacing.VZBackCamera);
        }
        if (settings.get("RECORDING_PRESET") == null) {
            settings.put("RECORDING_PRESET", RecordingPreset.VZRecordingPreset1920X1080);
        }
        if (settings.get("RECORDING_TORCH") == null) {
            settings.put("RECORDING_TORCH", TorchMode.VZTorchModeOff);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super inflates the view and starts the engine before the settings below are applied to
        // it.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ArrayList<HashMap<String, Object>> audioFilters = EffectCatalog.getAudioFilters();
        for (HashMap<String, Object> item : audioFilters) {
            int filterType = (Integer) (item.get("FILTER_TYPE"));
            if (filterType == 0) {
                filterList.add(item);
            }
        }
        setCameraListener(new CameraEventForwarder(this));
        if (settings.get("RECORDING_DEFAULT_CAMERA") != null) {
            // Only VZFrontCamera selects the front camera; the key is cleared so a later
            // onCreateView does not apply it again.
            boolean cameraFlag = (settings.get("RECORDING_DEFAULT_CAMERA") == CameraFacing.VZFrontCamera);
            settings.put("RECORDING_DEFAULT_CAMERA", null);
            selectCamera(cameraFlag);
        }
        // Sends the stored preset's size, for the default preset 1920 by 1080; a null preset
        // throws ErrorCodeException(1) here.
        int[] sizes = getResolution((RecordingPreset) settings.get("RECORDING_PRESET"));
        applyVideoSize(sizes[0], sizes[1]);
        return view;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Cleared after super.onDestroy has released the engine and dropped its views.
        themeMapper = null;
        filterManager = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
