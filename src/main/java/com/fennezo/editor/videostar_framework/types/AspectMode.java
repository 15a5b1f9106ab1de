package com.fennezo.editor.videostar_framework.types;

/**
 * How the recorder's preview fills its view: fill crops (mode 0), fit letterboxes (mode 1).
 */
public enum AspectMode {
    VZAspectFill,
    VZAspectFit
}
