package com.fennezo.editor.videostar_framework.decoder;

/**
 * Ignores its arguments and forwards onRestart only when a listener was captured.
 */
class EndTask extends MessageTask {

    EndTask(final PlayerMessenger owner) {
        super(owner);
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.onRestart();
        }
    }

}
