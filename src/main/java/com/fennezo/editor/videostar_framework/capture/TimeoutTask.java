/*
 * Runs on a Timer thread. If focus is still unlocked, it locks focus, drops the timer reference
 * and reports auto-focus as unsupported; once focus is locked, a later run does nothing.
 */
package com.fennezo.editor.videostar_framework.capture;

import java.util.TimerTask;

class TimeoutTask extends TimerTask {
    final VideoCaptureRenderer renderer;

    TimeoutTask(VideoCaptureRenderer parent) {
        this.renderer = parent;
    }

    @Override
    public void run() {
        if (!renderer.focusLocked) {
            renderer.focusLocked = true;
            renderer.autoFocusTimer = null;
            if (renderer.callbacks != null) renderer.callbacks.onAutoFocusSupportChanged(false);
        }
    }
}
