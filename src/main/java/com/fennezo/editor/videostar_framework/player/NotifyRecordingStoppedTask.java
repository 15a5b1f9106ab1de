/*
 * Posted by SavedRecordingHandler to the surface view, it tells the recording callback, when one
 * is set, that recording stopped.
 */
package com.fennezo.editor.videostar_framework.player;

class NotifyRecordingStoppedTask implements Runnable {
    final SavedRecordingHandler handler;

    NotifyRecordingStoppedTask(SavedRecordingHandler subscriber) {
        handler = subscriber;
    }

    @Override
    public void run() {
        if (handler.fragment.callback != null) {
            handler.fragment.callback.didStopRecording();
        }
    }
}
