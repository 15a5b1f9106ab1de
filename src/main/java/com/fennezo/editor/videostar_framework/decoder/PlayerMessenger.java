/*
 * Delivers player events to the listener on a Handler's thread. Each event kind has one reusable
 * task. post and postDelayed write the current listener and the arguments onto that task and queue
 * it; the task's run reads them later on the handler thread. A null handler or task turns a post
 * into a silent no-op.
 */
package com.fennezo.editor.videostar_framework.decoder;

import android.os.Handler;

class PlayerMessenger {

    final MessageTask errorTask = new ErrorTask(this);
    final MessageTask completeTask = new CompleteTask(this);
    final MessageTask seekTask = new SeekTask(this);
    final MessageTask stateTask = new StateTask(this);
    final MessageTask messageTask = new TextTask(this);
    final MessageTask sizeTask = new SizeTask(this);

    final MessageTask resetTask = new ResetTask(this);
    final MessageTask pauseTask = new PauseTask(this);
    final MessageTask endTask = new EndTask(this);
    final MessageTask bufferTask = new BufferTask(this);
    final MessageTask resumeTask = new ResumeTask(this);

    private EffectsView listener;
    private Handler handler;

    PlayerMessenger(final Handler handler, final EffectsView listener) {
        this.handler = handler;
        this.listener = listener;
    }

    /**
     * Affects only later posts; tasks already queued keep the listener written onto them.
     */
    void setListener(final EffectsView listener) {
        this.listener = listener;
    }

    /**
     * The task object is shared, so posting the same kind twice before it runs leaves both queued
     * runs seeing the second call's arguments.
     */
    synchronized void post(final MessageTask messageTask, final Object arg1, final Object arg2) {
        try {
            messageTask.listener = listener;
            messageTask.arg1 = arg1;
            messageTask.arg2 = arg2;
            handler.post(messageTask);

        } catch (NullPointerException ignore) {}
    }

    synchronized void postDelayed(final MessageTask messageTask, final Object arg1, final Object arg2, final long delay) {
        try {
            messageTask.listener = listener;
            messageTask.arg1 = arg1;
            messageTask.arg2 = arg2;
            handler.postDelayed(messageTask, delay);
        } catch (NullPointerException ignore) {}
    }

}
