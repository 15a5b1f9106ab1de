/*
 * Arrow shapes for an overlay; CoachMarkManager uses BOTTOM_LEFT and CoachMarkPopup uses
 * BOTTOM_TEXT_LEFT.
 */
package com.fennezo.editor.videostar.coachmark;

public enum ArrowStyle {
    TOP_LEFT,
    DOWN_STRAIGHT,
    BOTTOM_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_TEXT_LEFT,
    BOTTOM_DOWN,
    TOP_STRAIGHT,
    BOTTOM_STRAIGHT,
    BOTTOM_LEFT1,
    BOTTOM_LEFT2;
}
