/*
 * Skip callback interface; CoachMarkPopup implements it and forwards the call to its own listener.
 */
package com.fennezo.editor.videostar.coachmark;

public interface CoachMarkSkipListener {
    void skipCoachMarkOverlay();
}
