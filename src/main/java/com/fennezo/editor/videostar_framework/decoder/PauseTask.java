package com.fennezo.editor.videostar_framework.decoder;

/**
 * Ignores arg1 and arg2. With a null listener the end of playback is dropped.
 */
class PauseTask extends MessageTask {

    PauseTask(final PlayerMessenger owner) {
        super(owner);
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.onPlaybackCompleted();
        }
    }

}
