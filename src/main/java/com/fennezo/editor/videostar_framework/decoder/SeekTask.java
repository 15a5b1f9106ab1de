/*
 * Passes arg1 to onPositionUpdate; arg1 must be a boxed Long, because the cast unboxes it.
 */
package com.fennezo.editor.videostar_framework.decoder;

class SeekTask extends MessageTask {

    SeekTask(final PlayerMessenger owner) {
        super(owner);
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.onPositionUpdate((long) arg1);
        }
    }

}
