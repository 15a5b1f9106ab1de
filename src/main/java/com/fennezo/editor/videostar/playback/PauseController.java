/*
 * Maps a boolean pause state onto a Pausable: true calls pause and false calls resume. No current
 * state is tracked, so every call reaches the target, repeats included.
 */
package com.fennezo.editor.videostar.playback;

public class PauseController {


    private Pausable target;

    public PauseController(Pausable target) {
        this.target = target;
    }

    public void setPaused(boolean paused) {
        if (paused)
            target.pause();
        else
            target.resume();
    }
}
