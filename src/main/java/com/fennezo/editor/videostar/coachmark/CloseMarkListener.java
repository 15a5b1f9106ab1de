/*
 * Callback interface with a single no-argument method, closeMark, which returns nothing.
 */
package com.fennezo.editor.videostar.coachmark;

public interface CloseMarkListener {
    void closeMark();
}
