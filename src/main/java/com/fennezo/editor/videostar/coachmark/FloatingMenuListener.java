/*
 * Callback interface with two no-argument notifications, one for menu start and one for close.
 */
package com.fennezo.editor.videostar.coachmark;

public interface FloatingMenuListener {
    void onFloatingMenuStart();
    void onFloatingMenuClose();
}
