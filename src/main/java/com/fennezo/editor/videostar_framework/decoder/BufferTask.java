package com.fennezo.editor.videostar_framework.decoder;

/**
 * Forwards onPlayerReleased without arguments. A missing listener makes it a no-op.
 */
class BufferTask extends MessageTask {

    BufferTask(final PlayerMessenger owner) {
        super(owner);
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.onPlayerReleased();
        }
    }

}
