package com.fennezo.editor.videostar_framework.effects;

/**
 * When effects are to be applied.
 */
public enum DrawPhase {
    /**
     * Before the main rendering step.
     */
    PRE_DRAW,
    /**
     * After  the main rendering step.
     */
    POST_DRAW
}
