package com.fennezo.editor.videostar_framework.types;

/**
 * Colour filters of the framework's player; EffectCodeMapper gives their codes.
 */
public enum Filter2 {
    VZNoFilter,
    VZMemoriesFilter,
    VZOldBWFilter,
    VZSpookyFilter,
    VZVintageFilter,
    VZNostalgiaFilter,
    VZCineFilter,
    VZNoirFilter,
    VZBlockbusterFilter,
    VZEpicFilter,
    VZOldSchoolFilter,
    VZ70SFilter
}
