/*
 * Calls notifyStateChanged on the listener captured at post time; arg1 and arg2 are ignored.
 */
package com.fennezo.editor.videostar_framework.decoder;

class ErrorTask extends MessageTask {

    ErrorTask(final PlayerMessenger owner) {
        super(owner);
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.notifyStateChanged();
        }
    }

}
