package com.fennezo.editor.videostar_framework.types;

/**
 * Themes of the framework's player and recorder; EffectCodeMapper gives their codes.
 */
public enum ThemeType {
    VZOriginalTheme,
    VZChaplinTheme,
    VZSciFiTheme,
    VZ8MMTheme,
    VZHauntedTheme,
    VZLovestruckTheme,
    VZChristmasTheme,
    VZFunnyTalkTheme,
    VZHiphopTheme
}
