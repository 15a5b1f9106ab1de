/*
 * Callback interface with a single no-argument method, onSaveClick, which returns nothing.
 */
package com.fennezo.editor.videostar.coachmark;

public interface SaveClickListener {
    void onSaveClick();
}
