/*
 * Contract for an object that can be paused and resumed, driven by PauseController.
 */
package com.fennezo.editor.videostar.playback;

public interface Pausable {
    void pause();
    void resume();
}
