package com.fennezo.editor.videostar_framework.types;

/**
 * Recording sizes of the recorder; stored in its settings under "RECORDING_PRESET".
 */
public enum RecordingPreset {
    VZRecordingPreset640X480("640x480"),
    VZRecordingPreset1280X720("1280x720"),
    VZRecordingPreset1920X1080("1920x1080");

    private final String label;

    RecordingPreset(String label) {
        this.label = label;
    }

    /** The size as "width x height", e.g. "1280x720". */
    public String getLabel() {
        return label;
    }
}
