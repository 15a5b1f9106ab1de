package com.fennezo.editor.videostar_framework.types;

/**
 * Playback modes and instant actions of the framework's player; EffectCodeMapper gives their codes.
 */
public enum FrameEffect {
    VZNormalPlayback,
    VZBeatsAction,
    VZFluidInstantAction,
    VZLensInstantEffect,
    VZZoomPlayback,
    VZInsetPlayback,
    VZSpinInstantEffect,
    VZRGBSplitPlayback,
    VZBlackWhiteInstantEffect,
    VZPixelatePlayback,
    VZJitterPlayback,
    VZPulseInstantEffect,
    VZColorsFlickerAction,
    VZMirrorInstantEffect,
    VZShakePlayback,
    VZLineArtInstantAction,
    VZInvertInstantAction
}
