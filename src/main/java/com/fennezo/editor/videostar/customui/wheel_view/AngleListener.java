package com.fennezo.editor.videostar.customui.wheel_view;

/**
 * Callback for when an angle change occurs.
 *
 * @exclude
 */
public interface AngleListener {
    /**
     * Called with the updated angle whenever it changes.
     */
    void onAngleChanged(float newAngle);
}
