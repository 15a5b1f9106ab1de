package com.fennezo.editor.videostar_framework.types;

/**
 * Voice effects of the framework's audio filter; EffectCodeMapper gives their codes.
 */
public enum AudioEffect {
    VZBabyAudioEffect,
    VZScaryAudioEffect,
    VZEchoAudioEffect,
    VZChipmunkAudioEffect,
    VZNoAudioEffect
}
