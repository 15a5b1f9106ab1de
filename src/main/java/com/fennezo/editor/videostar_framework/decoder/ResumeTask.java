package com.fennezo.editor.videostar_framework.decoder;

/**
 * Forwards onMediaSeek to the listener taken when the task was posted.
 */
class ResumeTask extends MessageTask {

    ResumeTask(final PlayerMessenger owner) {
        super(owner);
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.onMediaSeek();
        }
    }

}
