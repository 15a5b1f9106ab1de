package com.fennezo.editor.videostar_framework.decoder;

/**
 * Forwards onMediaPaused to the captured listener and ignores both arguments.
 */
class CompleteTask extends MessageTask {

    CompleteTask(final PlayerMessenger owner) {
        super(owner);
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.onMediaPaused();
        }
    }

}
