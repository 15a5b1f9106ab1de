/*
 * Vertical placement choices; showCoachmark_A passes TOP when it builds its overlay.
 */
package com.fennezo.editor.videostar.coachmark;

public enum VerticalPosition {
    TOP,
    CENTER,
    BOTTOM;
}
