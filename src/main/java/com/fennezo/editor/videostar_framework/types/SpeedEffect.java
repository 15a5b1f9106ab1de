package com.fennezo.editor.videostar_framework.types;

/**
 * Playback speeds of the framework's player; EffectCodeMapper gives their codes.
 */
public enum SpeedEffect {
    VZNormal,
    VZFastForward,
    VZSlowMotion
}
