/*
 * Passes arg1, which must be a Boolean, to onBufferingChanged; a null arg1 throws when unboxed.
 */
package com.fennezo.editor.videostar_framework.decoder;

class StateTask extends MessageTask {

    StateTask(final PlayerMessenger owner) {
        super(owner);
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.onBufferingChanged((boolean) arg1);
        }
    }

}
