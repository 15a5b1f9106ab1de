/*
 * Posted to the main looper by MoviePlayer.onStopped, so the listener's onCompleted runs on that
 * thread.
 */
package com.fennezo.editor.videostar_framework.decoder;

class EndNotifyTask implements Runnable {
    final MoviePlayer owner;

    EndNotifyTask(MoviePlayer parent) {
        this.owner = parent;
    }

    @Override
    public void run() {
        this.owner.listener.onCompleted();
    }
}
