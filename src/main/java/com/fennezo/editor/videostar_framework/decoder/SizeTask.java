/*
 * Calls onVideoSizeChanged with arg1 and arg2 cast to Integer and a fixed 0 as the third argument.
 */
package com.fennezo.editor.videostar_framework.decoder;

class SizeTask extends MessageTask {

    SizeTask(final PlayerMessenger owner) {
        super(owner);
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.onVideoSizeChanged((Integer) arg1, (Integer) arg2, 0);
        }
    }

}
