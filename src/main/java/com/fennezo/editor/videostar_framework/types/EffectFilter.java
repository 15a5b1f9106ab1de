package com.fennezo.editor.videostar_framework.types;

/**
 * Result of a framework operation, reported to MoviePlayerListener and ErrorListener.
 */
public enum EffectFilter {
    VZNoError,
    VZUnknownError,
    VZUnsupportedFileError,
    VZCancelledOperation
}
