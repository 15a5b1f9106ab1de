package com.fennezo.editor.videostar_framework.types;

/**
 * Sound clips the framework can drop onto a movie; EffectCodeMapper gives their codes.
 */
public enum AudioClip {
    VZApplauseAudioClip,
    VZBoingAudioClip,
    VZBooAudioClip,
    VZClapsAudioClip,
    VZFailAudioClip,
    VZGiggleAudioClip,
    VZLaughAudioClip,
    VZTwangAudioClip,
    VZChristmasWishAudioClip,
    VZChristmasSantaAudioClip,
    VZKissAudioClip,
    VZLoveyouAudioClip,
    VZNoAudioClip
}
