package com.fennezo.editor.videostar_framework.types;

/**
 * The recorder's torch setting.
 */
public enum TorchMode {
    VZTorchModeOff,
    VZTorchModeOn
}
