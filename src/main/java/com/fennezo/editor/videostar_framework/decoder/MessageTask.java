/*
 * Base runnable whose listener and two arguments are set by PlayerMessenger just before posting.
 */
package com.fennezo.editor.videostar_framework.decoder;

abstract class MessageTask implements Runnable {

    final PlayerMessenger owner;
    EffectsView listener;
    Object arg1;
    Object arg2;

    MessageTask(final PlayerMessenger owner) {
        this.owner = owner;
    }

}
