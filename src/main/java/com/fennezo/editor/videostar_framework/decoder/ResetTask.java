package com.fennezo.editor.videostar_framework.decoder;

/**
 * Forwards onPlayerSetUp to the listener captured at post time, if any.
 */
class ResetTask extends MessageTask {

    ResetTask(final PlayerMessenger owner) {
        super(owner);
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.onPlayerSetUp();
        }
    }

}
