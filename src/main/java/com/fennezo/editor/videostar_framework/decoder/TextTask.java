/*
 * Sends arg1 to onError; null passes through, while a non-String throws ClassCastException.
 */
package com.fennezo.editor.videostar_framework.decoder;

class TextTask extends MessageTask {

    TextTask(final PlayerMessenger owner) {
        super(owner);
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.onError((String) arg1);
        }
    }

}
