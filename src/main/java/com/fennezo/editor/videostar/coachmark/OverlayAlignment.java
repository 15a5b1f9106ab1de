/*
 * Text placement modes; CoachMarkPopup uses CENTER at construction and SCREEN_RIGHT_ALIGNED after
 * show.
 */
package com.fennezo.editor.videostar.coachmark;

public enum OverlayAlignment {
    CENTER,
    ARROW_CENTER,
    ARROW_START,
    ARROW_END,
    SCREEN_RIGHT_ALIGNED,
    ABOVE_ARROW;
}
