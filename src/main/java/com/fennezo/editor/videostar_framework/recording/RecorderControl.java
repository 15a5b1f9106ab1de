package com.fennezo.editor.videostar_framework.recording;

import android.support.v4.app.Fragment;

import com.fennezo.editor.videostar_framework.types.AspectMode;
import com.fennezo.editor.videostar_framework.types.CameraFacing;
import com.fennezo.editor.videostar_framework.types.RecordingPreset;
import com.fennezo.editor.videostar_framework.types.ThemeType;

/**
 * The framework's recorder: a camera preview with live themes that records.
 */
public interface RecorderControl {
    /** The fragment that shows the camera. */
    Fragment getFragment();

    void setAspect(AspectMode aspectMode);

    void setCamera(CameraFacing camera);

    void setTheme(ThemeType theme);

    void setPreset(RecordingPreset preset);

    void setRecordingCallback(RecordingCallback callback);
}
