/*
 * Notified by CutObserver when a cut request clashes with an existing or open cut.
 */
package com.fennezo.editor.videostar.playback2;

public interface CutConflictListener {
    void onCutConflict();
}
